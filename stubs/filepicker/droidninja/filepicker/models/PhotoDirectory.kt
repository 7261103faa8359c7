// Stand-in for the file picker's photo folder model (droidninja.filepicker.models, not served).
package droidninja.filepicker.models

class PhotoDirectory(val bucketId: String, val name: String, val coverPath: String)
