package androidx.browser;

public final class R {
   /**
    * Resource ids the build assigns; compare them only with values from the same build.
    */
   public static final class dimen {
      public static int browser_actions_context_menu_max_width = 2131165311;
      public static int browser_actions_context_menu_min_padding = 2131165312;
   }
}
