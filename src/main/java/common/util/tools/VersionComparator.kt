package common.util.tools

object VersionComparator {

    /**
     * Whether [remote] is a later version than [local]. Both are dotted numbers, compared part by
     * part as numbers ("1.10" is later than "1.9"); a missing part counts as 0 ("1.0" equals "1.0.0").
     */
    fun isNewerVersion(local: String, remote: String): Boolean {
        val localParts = local.split(".")
        val remoteParts = remote.split(".")
        for (i in 0 until maxOf(localParts.size, remoteParts.size)) {
            val l = localParts.getOrNull(i)?.toInt() ?: 0
            val r = remoteParts.getOrNull(i)?.toInt() ?: 0
            if (r != l) {
                return r > l
            }
        }
        return false
    }
}
