// Stand-in for the file picker's file type (droidninja.filepicker.models, not served): a titled set of file extensions.
package droidninja.filepicker.models

class FileType(val title: String, val extensions: Array<String>)
