/*
 * Res is the root namespace for the generated resources. The empty nested objects only serve as
 * receivers for the extension properties declared for each kind, and readBytes and getUri resolve
 * a relative path under the same composeResources prefix.
 */
package zalratia.edictagui.generated.resources

import java.net.URISyntaxException

import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

public object Res {
  public object drawable

  public object string

  public object plurals

  public object array

  public object font

  /**
   * The path is relative. For example, "drawable/favor.png" reads
   * composeResources/zalratia.edictagui.generated.resources/drawable/favor.png.
   */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/zalratia.edictagui.generated.resources/$path")

  /**
   * The annotation lets Java callers see the checked URISyntaxException.
   */
  @Throws(URISyntaxException::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/zalratia.edictagui.generated.resources/$path")
}
