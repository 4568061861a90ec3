package ringtone

/** Picks ringtones; the pick comes back under [requestCode]. */
class RingtonePicker(val requestCode: Int)
