// Stand-in for Expo's Promise, as JS would hold it: it settles once and keeps what it settled with.
package expo.modules.kotlin

class Promise {
    var isSettled = false
        private set
    var value: Any? = null
        private set
    var errorCode: String? = null
        private set

    fun resolve(value: Any?) {
        if (isSettled) return
        isSettled = true
        this.value = value
    }

    fun reject(code: String, message: String?, cause: Throwable?) {
        if (isSettled) return
        isSettled = true
        errorCode = code
    }
}
