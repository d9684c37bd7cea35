package com.fentalio.hdp.eclipse.server.engine;

import org.eclipse.osgi.util.NLS;

/**
 * This class provides binding of plugin messages.
 * <p>
 * 
 */
public class MessageNLS
{
  /**
   * Bind the given message without arguments.
   * 
   * @param key
   *          - message to bind
   * @return the bound string
   */
  public static String bind(String key)
  {
    // Passing null bindings returns the message with no placeholder replacement.
    return NLS.bind(key, null);
  }

  /**
   * Bind the given message with one argument.
   * 
   * @param key
   *          - message to bind
   * @param userInput
   *          - object to replace placeholder {0}
   * @return the bound string
   */
  public static String bind(String key, Object userInput)
  {
    // The argument replaces {0} in the message; NLS.bind uses its string form.
    return NLS.bind(key, userInput);
  }
}
