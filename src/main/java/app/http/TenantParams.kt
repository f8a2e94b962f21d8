package app.http

object TenantParams {
    /**
     * Map plus keeps right-hand values on key clashes, so these ids win.
     */
    fun tenantParams(tenantId: String, configId: String): Map<String, String> {
        // get the default headers and append with tenant id and config ids
        return HttpRequest.defaultHeaders + mapOf(
                "tenantsid" to tenantId,
                "configsid" to configId)
    }
}
