/*
 * Enumerates four source choices: camera, gallery, documents, or a chooser.
 */
package unnamed

enum class ImagePickerSource { CAMERA, GALLERY, DOCUMENTS, CHOOSER }
