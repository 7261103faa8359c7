// Stand-in for the file picker's document model (droidninja.filepicker.models, not served).
package droidninja.filepicker.models

class Document(id: Long, name: String, path: String) : BaseFile(id, name, path)
