/*
 * Static host and port shared between services; port defaults to 9605.
 */
package cn.valririo.www.service.hang;

public class TokenRefresher
  implements ClientDisplayService
{
  public static String host;
  public static int port = 9605;
}
