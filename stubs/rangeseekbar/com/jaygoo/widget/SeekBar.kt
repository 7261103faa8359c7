// Stand-in for RangeSeekBar's thumb (com.jaygoo.widget.SeekBar, not served): the value it stands at.
package com.jaygoo.widget

class SeekBar {
    var progress: Float = 0f
        internal set
}
