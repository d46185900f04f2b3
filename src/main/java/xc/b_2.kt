package xc

/**
 * The device connection repository that MultiRoleHolder kind 1 reconfigures; reconfigure treats it
 * as the telephony phone-state record [pb.n].
 */
interface b_2
