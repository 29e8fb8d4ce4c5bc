package androidx.browser;

/**
 * Resource ids the build assigns; compare them only with values from the same build.
 */
public abstract class R$dimen {
   public static int browser_actions_context_menu_max_width = 2131165311;
   public static int browser_actions_context_menu_min_padding = 2131165312;
}
