package core

/**
 * The 5G settings that the mmWave check reads. The mode comes from no config key in any file, so
 * it is 0, the mode in which the NR advanced display override counts as mmWave.
 */
class DeviceSettings(val fiveGDetectionMode: Int = 0)
