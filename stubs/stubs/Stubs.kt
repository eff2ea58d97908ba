// Starts the stand-ins for the community server and Pusher in this JVM, serving TLS with the self-signed
// certificate that the build makes for 127.0.0.1 (pom.xml: stub-keystore.p12, trusted through stub-truststore.p12).
package stubs

import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class Stubs private constructor(val community: CommunityServer, val pusher: PusherServer) : AutoCloseable {
    override fun close() {
        community.stop()
        pusher.stop()
    }

    companion object {
        fun start(): Stubs {
            val password = System.getProperty("artx.stub.keystore.password", "changeit").toCharArray()
            val keyStore = KeyStore.getInstance("PKCS12").apply {
                File(System.getProperty("artx.stub.keystore", "target/stub-keystore.p12")).inputStream().use { load(it, password) }
            }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
            val ssl = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
            val pusher = PusherServer(ssl).apply { start() }
            val community = CommunityServer(ssl, pusher, System.getProperty("artx.host", "127.0.0.1")).apply { start() }
            return Stubs(community, pusher)
        }
    }
}
