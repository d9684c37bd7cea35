package com.fentalio.hdp.eclipse.server.engine;

/**
 * Interface of HdpShell UI.
 * <p>
 * 
 */
public interface IHdpShellUI
{
  /**
   * show a confirm dialog.
   * 
   * @param message
   *          - confirm message
   * @return - confirm result
   */
  public boolean showConfirm(String message);

  /**
   * Request an input from the user.
   * 
   * @param message
   *          - message to show
   * @param defaultInput
   *          - default input
   * @return - input string
   */
  public String requestInput(String message, String defaultInput);

  /**
   * Show a message.
   * 
   * @param message
   *          - message to show
   */
  public void showMessage(String message);

  /**
   * Prompt the user for the password for a keyboard-interactive
   * authentication.
   * 
   * @param destination
   * @param name
   * @param prompt
   * @param prompts
   * @param echo
   * @return - Username and password would be shown here.
   */
  public String[] promptKeyboardInteractive(String destination, String name, String prompt,
      String[] prompts, boolean[] echo);

  /**
   * Get sudo password.
   * 
   * @param displayMessage
   *          - message to show
   * @return - password string
   */
  public String getSudoPassword(String displayMessage);

  /**
   * Get user password stored in property.
   * 
   * @param host
   *          - host to login
   * @param stored
   *          - actually stored master password
   * @return - user password
   */
  public String getUserPassword(String host, String stored);

  /**
   * Warn about creating host SSH connection for first time.
   * 
   * @param message
   *          - message to throw
   * @return - if can continue if error
   */
  public boolean displayMessage(String message);
}
