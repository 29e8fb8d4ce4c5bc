package androidx.lifecycle.runtime;

public final class R {
   /**
    * Resource id constant; its value is fixed by the build, so never hard-code it.
    */
   public static final class id {
      public static int view_tree_lifecycle_owner = 2131362750;
   }
}
