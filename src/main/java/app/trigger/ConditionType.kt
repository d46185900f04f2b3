package app.trigger

/**
 * The conditions a task's triggers name, as the trigger sources list them. The conditions of the
 * sources' own type enums (battery, power, location, audio call, Wi-Fi connection and scan, ...)
 * are added with those enums.
 */
enum class ConditionType {
    APP_ACTIVE_OR_SCREEN_UNLOCKED,
    APP_BACKGROUND,
    APP_FOREGROUND,
    APP_LIFECYCLE,
    APP_BUCKET_ACTIVE,
    APP_BUCKET_FREQUENT,
    APP_BUCKET_RARE,
    APP_BUCKET_RESTRICTED,
    APP_BUCKET_WORKING_SET,
    GSM_CELL,
    LTE_CELL,
    NR_CELL,
    CDMA_CELL,
    WCDMA_CELL,
    CONNECTION_CHANGED,
    DEVICE_BOOT,
    DEVICE_SHUTDOWN,
    TWO_G_CONNECTED,
    TWO_G_DISCONNECTED,
    THREE_G_CONNECTED,
    THREE_G_DISCONNECTED,
    FOUR_G_CONNECTED,
    FOUR_G_DISCONNECTED,
    FIVE_G_CONNECTED,
    FIVE_G_DISCONNECTED,
    FIVE_G_AVAILABLE,
    FIVE_G_MMWAVE_ENABLED,
    FIVE_G_MMWAVE_DISABLED,
    FIVE_G_STANDALONE_CONNECTED,
    FIVE_G_STANDALONE_DISCONNECTED,
    NETWORK_BLOCKED,
    NETWORK_UNBLOCKED,
    SCREEN_ON,
    SCREEN_OFF,
    WIFI_ON,
    WIFI_OFF
}
