package camera

import java.io.File

/** Options of one capture: the [file] that the picture is saved to. */
class CaptureOptions(val file: File)
