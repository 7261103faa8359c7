/*
 * Passes a fixed message to the callback with whether the file's length in whole 1024-byte units,
 * rounded down, is at most 5024.
 */
package unnamed

import java.io.File

object FileSizeValidator {
    fun validateFileSize(selectedFile: File, result: (String, Boolean) -> Unit) {
        result(
            "Silakan upload foto/video dengan ukuran max 5MB",
            ((selectedFile.length() / (1024)).toString().toInt() <= 5024)
        )
    }
}
