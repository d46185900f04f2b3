package app.network2

import app.network.NetworkGeneration
import app.networkstate.NetworkRepository
import app.trigger.TelephonyFactory
import app.util.Logger2
import telephony.listener.TelephonyManager2

internal class NetworkIdTracker {

    // Holds the telephony manager when tracking network state, otherwise the last generated id
    private var generatedId: Any
    // Holds the network state repository when tracking network state, otherwise the id prefix
    private val networkRepository: Any
    private var state: Int = 0
    var connectionType: Int
    var networkType: Int

    private companion object {
        private const val STATE_UNKNOWN: Int = Int.MIN_VALUE

        private fun getGenerationWeight(networkGeneration: NetworkGeneration): Int = when (networkGeneration) {
            NetworkGeneration.TWO_G -> 10
            NetworkGeneration.THREE_POINT5_G,
            NetworkGeneration.THREE_G -> 3
            NetworkGeneration.FOUR_G -> 6
            else -> 8
        }
    }

    /**
     * Creates an id generator without a prefix
     */
    constructor(connectionType: Int, networkType: Int) : this(Int.MIN_VALUE, connectionType, networkType)

    constructor(networkStateRepository: NetworkRepository, telephonyFactory: TelephonyFactory) {
        networkRepository = networkStateRepository
        connectionType = -1
        networkType = -1

        val cachedTelephonyManager = telephonyFactory.getTelephonyManager()
        generatedId = cachedTelephonyManager

        connectionType = networkStateRepository.getConnectionType()
        networkType = cachedTelephonyManager.getNetworkType()
        // The readings were just stored, so this call normally finds no change and leaves state at
        // 0.
        computeState()
    }

    /**
     * Creates an id generator
     *
     * @param confidence prefix of the generated ids, or [Int.MIN_VALUE] for none
     * @param connectionType value of the first generated id
     * @param networkType increment added for every following id
     */
    private constructor(confidence: Int, connectionType: Int, networkType: Int) {
        this.networkRepository = if (confidence != Int.MIN_VALUE) "$confidence/" else ""
        this.connectionType = connectionType
        this.networkType = networkType
        state = STATE_UNKNOWN
        generatedId = ""
    }

    /**
     * Advances the state and rebuilds the generated id from the prefix and the new state
     */
    fun generateNewId2() {
        // The first call uses connectionType as the id and later calls add networkType. For
        // example, with prefix "5/", connectionType 100 and networkType 10, the ids are "5/100",
        // then "5/110", then "5/120".
        val weightedState = if (state == STATE_UNKNOWN)
            connectionType
        else
            state + networkType

        state = weightedState
        generatedId = "$networkRepository$weightedState"
    }

    fun ensureIdGenerated() {
        // Throws IllegalStateException while state is still STATE_UNKNOWN, that is, for an id
        // tracker before generateNewId2 has run.
        check(state != STATE_UNKNOWN) { "generateNewId() must be called before retrieving ids." }
    }

    fun computeState(): Int {
        // These casts only hold for a tracker built from a repository and a telephony factory. On
        // one built from ids, networkRepository is a String and the cast throws
        // ClassCastException.
        val newConnection = (networkRepository as NetworkRepository).getConnectionType()
        val telephonyManager: TelephonyManager2 = generatedId as TelephonyManager2
        val newNetworkType = telephonyManager.getNetworkType()

        val currentNetworkType = networkType
        val currentConnectionType = connectionType

        // When neither reading changed, the current state is returned and nothing is written back.
        val newState = if (newConnection != currentConnectionType || currentNetworkType != newNetworkType) {
            // We only care about the network type changing for a transition if the
            // connection type of the report and current ids are the same.
            // Either user has changed networks or the network has changed generations.
            if (newConnection != currentConnectionType) {
                // A connection change sets the state to 9 when the new connection is 1 and to 13
                // otherwise, whatever the generations.
                if (newConnection == 1) {
                    9
                } else {
                    13
                }
            } else {
                val currentNetworkGeneration: NetworkGeneration = Logger2.networkGenerationOf(currentNetworkType)
                val newNetworkGeneration: NetworkGeneration = Logger2.networkGenerationOf(newNetworkType)

                when (currentNetworkGeneration) {
                    NetworkGeneration.TWO_G -> when (newNetworkGeneration) {
                        NetworkGeneration.TWO_G -> 2
                        NetworkGeneration.THREE_G,
                        NetworkGeneration.THREE_POINT5_G -> 5
                        NetworkGeneration.FOUR_G -> 7
                        else -> null
                    }
                    // From 3G or 3.5G the state follows the new generation's weight: 2G gives 10,
                    // 3G or 3.5G gives 3, 4G gives 6, and anything else gives 8.
                    NetworkGeneration.THREE_G -> getGenerationWeight(newNetworkGeneration)
                    NetworkGeneration.THREE_POINT5_G -> getGenerationWeight(newNetworkGeneration)
                    NetworkGeneration.FOUR_G -> when (newNetworkGeneration) {
                        NetworkGeneration.TWO_G -> 12
                        NetworkGeneration.THREE_G,
                        NetworkGeneration.THREE_POINT5_G -> 11
                        // 4G to 4G keeps the current state.
                        NetworkGeneration.FOUR_G -> state
                        else -> null
                    }
                    else -> null
                }
            } ?: 8 // Default when the pair of generations has no specific state
        } else {
            return state
        }

        // Stored after the comparison, so the next call compares against these readings.
        connectionType = newConnection
        networkType = newNetworkType
        state = newState
        return newState
    }
}
