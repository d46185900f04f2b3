/*
 * Decodes five Play services SafeParcelable classes from a Parcel, with the constructor's integer
 * picking which one: ClientIdentity (6), TelemetryData (7), MethodInvocation (8),
 * RootTelemetryConfiguration (11) or ConnectionTelemetryConfiguration (13). Every branch of
 * createFromParcel follows the same steps: read the object header to get the end offset, loop over
 * field headers, send each known field id to a SafeParcelReader reader, skip unknown ids, check
 * the end offset, then call the class constructor. A field missing from the parcel keeps the
 * default its local was given. Kind 13 reads a nested kind-11 object through
 * RootTelemetryConfiguration.CREATOR. Any other type value makes both methods throw
 * IllegalArgumentException.
 */
package app.parcel2

// Built in part: Play services' SafeParcelable creators that compile on the real libraries, as the
// libraries' own code, called by nothing in the app: ClientIdentity (kind 6), TelemetryData (kind 7)
// and MethodInvocation (kind 8) of play-services-base, RootTelemetryConfiguration (kind 11) and
// ConnectionTelemetryConfiguration (kind 13) of basement, read with basement's SafeParcelReader; the
// other kinds and the GetServiceRequest writer wait in src/pending/java/app/parcel2/ParcelCreatorDispatch.kt.

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.common.internal.ClientIdentity
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration
import com.google.android.gms.common.internal.MethodInvocation
import com.google.android.gms.common.internal.RootTelemetryConfiguration
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader

import java.util.ArrayList

/**
 * type is fixed when the instance is built, so one instance decodes only one kind. newArray and
 * createFromParcel must agree on the numbering.
 */
class ParcelCreatorDispatch(@JvmField val type: Int) : Parcelable.Creator<Any> {

    /**
     * Each index must give an array of the same class that createFromParcel builds for that index.
     */
    override fun newArray(size: Int): Array<Any> {
        // Each cast to Array<Any> is unchecked, but the array keeps its element class at runtime.
        // Storing an object of another class in it fails with ArrayStoreException. A size of 0
        // gives an empty array of the right class.
        return when (this.type) {
            6 -> arrayOfNulls<ClientIdentity>(size) as Array<Any>
            7 -> arrayOfNulls<TelemetryData>(size) as Array<Any>
            8 -> arrayOfNulls<MethodInvocation>(size) as Array<Any>
            11 -> arrayOfNulls<RootTelemetryConfiguration>(size) as Array<Any>
            13 -> arrayOfNulls<ConnectionTelemetryConfiguration>(size) as Array<Any>
            else -> throw IllegalArgumentException("type $type waits in src/pending")
        }
    }

    override fun createFromParcel(parcel: Parcel): Any {
        // width is shared by several branches: by 3 and 7.
        // Each call starts it at 0, so a missing field yields 0.
        var width = 0
        when (this.type) {
            6 -> {
                // validateObjectHeader reads the object's header and returns the offset where its
                // payload ends. The loop below reads fields until dataPosition reaches that
                // offset.
                val end4 = SafeParcelReader.validateObjectHeader(parcel)
                var summaryResId3 = 0
                var titleResId3: String? = null
                while (parcel.dataPosition() < end4) {
                    val header4 = parcel.readInt()
                    // Only the low 16 bits name the field. For example, 0x00040002 and 0xFFFF
                    // gives field 2. The whole header is still passed to the reader, which uses
                    // the rest to find the field's size.
                    val field4 = header4 and 0xFFFF
                    when (field4) {
                        // The value defaults to 0 and the string to null when a field is absent.
                        1 -> summaryResId3 = SafeParcelReader.readInt(parcel, header4)
                        2 -> titleResId3 = SafeParcelReader.createString(parcel, header4)
                        else -> SafeParcelReader.skipUnknownField(parcel, header4)
                    }
                }
                // This checks that reading stopped exactly at end4 and fails otherwise, so an
                // object that was read too far is not returned.
                SafeParcelReader.ensureAtEnd(parcel, end4)
                return ClientIdentity(summaryResId3, titleResId3)
            }
            7 -> {
                val end5 = SafeParcelReader.validateObjectHeader(parcel)
                var trimmedAppName2: ArrayList<MethodInvocation>? = null
                while (parcel.dataPosition() < end5) {
                    val header5 = parcel.readInt()
                    val field5 = header5 and 0xFFFF
                    when (field5) {
                        1 -> width = SafeParcelReader.readInt(parcel, header5)
                        // Each list element is decoded by MethodInvocation.CREATOR. The list stays
                        // null if field 2 is absent.
                        2 -> trimmedAppName2 = SafeParcelReader.createTypedList(
                            parcel,
                            header5,
                            MethodInvocation.CREATOR
                        )
                        else -> SafeParcelReader.skipUnknownField(parcel, header5)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end5)
                return TelemetryData(width, trimmedAppName2)
            }
            8 -> {
                val end6 = SafeParcelReader.validateObjectHeader(parcel)
                // sequenceId starts at -1 rather than 0, so a parcel without field 9 yields -1 for
                // it.
                var sequenceId = -1
                var processId = 0
                var sourceVersion = 0
                var baseDir = 0
                var firstInstallTime = 0
                var displayName: String? = null
                var trimmedAppName3: String? = null
                var lastUpdateTime = 0L
                var category = 0L
                // Fields may arrive in any order. Each header moves dataPosition past its own
                // field before the loop tests against end6.
                while (parcel.dataPosition() < end6) {
                    val header6 = parcel.readInt()
                    val field6 = header6 and 0xFFFF
                    when (field6) {
                        1 -> processId = SafeParcelReader.readInt(parcel, header6)
                        2 -> sourceVersion = SafeParcelReader.readInt(parcel, header6)
                        3 -> baseDir = SafeParcelReader.readInt(parcel, header6)
                        4 -> lastUpdateTime = SafeParcelReader.readLong(parcel, header6)
                        5 -> category = SafeParcelReader.readLong(parcel, header6)
                        6 -> displayName = SafeParcelReader.createString(parcel, header6)
                        7 -> trimmedAppName3 = SafeParcelReader.createString(parcel, header6)
                        8 -> firstInstallTime = SafeParcelReader.readInt(parcel, header6)
                        9 -> sequenceId = SafeParcelReader.readInt(parcel, header6)
                        else -> SafeParcelReader.skipUnknownField(parcel, header6)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end6)
                // The arguments follow field ids 1 to 7, then 8 (firstInstallTime) and 9
                // (sequenceId). Renaming or reordering the locals must keep this mapping.
                return MethodInvocation(
                    processId,
                    sourceVersion,
                    baseDir,
                    lastUpdateTime,
                    category,
                    displayName,
                    trimmedAppName3,
                    firstInstallTime,
                    sequenceId
                )
            }
            11 -> {
                val end9 = SafeParcelReader.validateObjectHeader(parcel)
                var trim4 = 0
                var subtitleResId = 0
                var trim2 = 0
                var titleResId4 = false
                var checked = false
                while (parcel.dataPosition() < end9) {
                    val header9 = parcel.readInt()
                    val field9 = header9 and 0xFFFF
                    when (field9) {
                        1 -> trim4 = SafeParcelReader.readInt(parcel, header9)
                        2 -> checked = SafeParcelReader.readBoolean(parcel, header9)
                        3 -> titleResId4 = SafeParcelReader.readBoolean(parcel, header9)
                        4 -> subtitleResId = SafeParcelReader.readInt(parcel, header9)
                        5 -> trim2 = SafeParcelReader.readInt(parcel, header9)
                        else -> SafeParcelReader.skipUnknownField(parcel, header9)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end9)
                // The order is field 1, field 2 (checked), field 3 (titleResId4), field 4, field
                // 5. The two booleans are passed in field-id order, not in the order they were
                // declared.
                return RootTelemetryConfiguration(trim4, checked, titleResId4, subtitleResId, trim2)
            }
            13 -> {
                val end11 = SafeParcelReader.validateObjectHeader(parcel)
                var locationSettings: RootTelemetryConfiguration? = null
                var channelCount = 0
                var trim7 = false
                var secondFlag = false
                var channels: IntArray? = null
                var channelLayout: IntArray? = null
                while (parcel.dataPosition() < end11) {
                    val header11 = parcel.readInt()
                    val field11 = header11 and 0xFFFF
                    when (field11) {
                        // The nested object carries its own header and is decoded by the kind-11
                        // creator. The result is null when the field is written as null.
                        1 -> locationSettings =
                            ((SafeParcelReader.createParcelable(
                                parcel,
                                header11,
                                RootTelemetryConfiguration.CREATOR
                            )) as RootTelemetryConfiguration?)
                        2 -> trim7 = SafeParcelReader.readBoolean(parcel, header11)
                        3 -> secondFlag = SafeParcelReader.readBoolean(parcel, header11)
                        4 -> {
                            // readSize gives the byte length of field 4's payload, and pos marks
                            // where that payload starts.
                            val headerSize = SafeParcelReader.readSize(parcel, header11)
                            val pos = parcel.dataPosition()
                            // A zero-length payload means the writer stored no array, so
                            // channelLayout stays null.
                            if (headerSize == 0) {
                                channelLayout = null
                            } else {
                                val array = parcel.createIntArray()
                                // The jump goes to the field's declared end, whatever
                                // createIntArray consumed. For example, a 3-element array takes 4
                                // length bytes plus 12 bytes, so the position becomes pos + 16.
                                parcel.setDataPosition(pos + headerSize)
                                channelLayout = array
                            }
                        }
                        5 -> channelCount = SafeParcelReader.readInt(parcel, header11)
                        6 -> {
                            // Field 6 is read the same way as field 4: it takes the size, keeps
                            // the start, and maps length 0 to null, otherwise it reads the array
                            // and jumps to pos2 + headerSize2.
                            val headerSize2 = SafeParcelReader.readSize(parcel, header11)
                            val pos2 = parcel.dataPosition()
                            if (headerSize2 == 0) {
                                channels = null
                            } else {
                                val array2 = parcel.createIntArray()
                                parcel.setDataPosition(pos2 + headerSize2)
                                channels = array2
                            }
                        }
                        else -> SafeParcelReader.skipUnknownField(parcel, header11)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end11)
                // The arguments follow field ids 1, 2, 3, 4, 5, 6. The !! throws
                // NullPointerException when field 1 was absent or null, so a parcel of kind 13
                // must carry the nested configuration.
                return ConnectionTelemetryConfiguration(
                    locationSettings!!,
                    trim7,
                    secondFlag,
                    channelLayout,
                    channelCount,
                    channels
                )
            }
            else -> throw IllegalArgumentException("type $type waits in src/pending")
        }
    }
}
