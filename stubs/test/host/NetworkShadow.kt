// Host stand-in: Android's per-network sockets don't run on the JVM, so this Robolectric shadow resolves a
// network's host names with the JVM's resolver; Network.openConnection then makes a real HTTP request.
package host

import android.net.Network
import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork

@Implements(Network::class)
class NetworkShadow : ShadowNetwork() {
    /**
     * Uses the JVM resolver; Android resolves on this network.
     */
    @Implementation
    fun getAllByName(host: String): Array<InetAddress> = InetAddress.getAllByName(host)
}
