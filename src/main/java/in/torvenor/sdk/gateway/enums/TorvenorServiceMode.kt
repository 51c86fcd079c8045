package `in`.torvenor.sdk.gateway.enums

/** OTP signs without biometrics; FP, IRIS and FACE capture them through an RD service. */
enum class TorvenorServiceMode { OTP, FP, IRIS, FACE }
