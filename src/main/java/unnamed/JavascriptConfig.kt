package unnamed

class JavascriptConfig(
    val javascriptEnabled: Boolean
) {

    companion object {
        /**
         * build() always returns a configuration with JavaScript enabled; the constructor is the
         * only way to disable it.
         */
        fun build(): JavascriptConfig {
            return JavascriptConfig(true)
        }
    }

    /**
     * @return true if JavaScript is enabled in this configuration
     */
    fun isJavascriptEnabled(): Boolean {
        return javascriptEnabled
    }



    override fun toString(): String {
        return "JavascriptConfig(isJavascriptEnabled=$javascriptEnabled)"
    }


}
