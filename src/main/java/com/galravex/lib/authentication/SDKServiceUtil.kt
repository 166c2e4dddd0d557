/*
 * Each getter names one module's service class; the first call builds it by reflection through its
 * no-argument constructor, and the map keeps the instance for later calls.
 */
package com.galravex.lib.authentication

/**
 * Finds the module services by class name, so that a module left out of the build gives null.
 */
object SDKServiceUtil {

    private val services = HashMap<String, Any?>()

    private fun <T> service(className: String): T? {
        @Suppress("UNCHECKED_CAST")
        return synchronized(services) {
            // getOrPut treats a stored null as absent, so a class that failed to load is tried
            // again on each call.
            services.getOrPut(className) {
                try {
                    Class.forName(className).getDeclaredConstructor().newInstance()
                } catch (e: Throwable) {
                    null
                }
            } as? T
        }
    }

    fun getLoginService(): LoginModuleInterface? = service("com.galravex.login.LoginModuleService")

    fun getSecurityService(): SecurityModuleInterface? = service("com.galravex.security.SecurityModuleService")

    fun getApmService(): ApmModuleInterface? = service("com.galravex.apm.ApmModuleService")

    fun getPayService(): PayModuleInterface? = service("com.galravex.pay.PayModuleService")
}
