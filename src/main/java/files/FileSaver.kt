package files

import io.flutter.plugin.common.MethodChannel
import java.io.File

/** Saves files into [directory] and replies with their names. */
class FileSaver(val directory: File) {
    fun write(name: String, bytes: ByteArray) = File(directory, name).writeBytes(bytes)

    fun reply(result: MethodChannel.Result, name: String) = result.success(name)
}
