/*
 * Groups classpath stylesheet paths into one ordered array per theme, ending with the shared
 * Picmodo sheet.
 */
package de.jensd.picmodo.app.tools;

public class Themes {
  // Styles-CSS
  private static final String STYLE_LIGHT = "/styles/Theme_LIGHT.css";
  private static final String ICONS_LIGHT = "/styles/Icons_LIGHT.css";
  private static final String STYLE_DARK = "/styles/Theme_DARK.css";
  private static final String ICONS_DARK = "/styles/Icons_DARK.css";
  private static final String STYLE_PICMODO = "/styles/Picmodo.css";
  public static final String[] THEME_DARK = new String[]{ICONS_DARK, STYLE_DARK, STYLE_PICMODO};
  public static final String[] THEME_LIGHT = new String[]{ICONS_LIGHT, STYLE_LIGHT, STYLE_PICMODO};
  /**
   * Has no theme sheet and reuses the light icons, so it holds two entries.
   */
  public static final String[] THEME_CASPIAN = new String[]{ICONS_LIGHT, STYLE_PICMODO};
}
