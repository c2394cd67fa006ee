package lorvabex.utils.model

/** One holder row of the FATCA step's holder list (FatcaHolderAdapter). */
class FatcaHoldersModel(var mName: String, var mPan: String, var isClicked: Boolean = false)
