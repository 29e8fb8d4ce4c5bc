package androidx.lifecycle.runtime;

/**
 * Resource id constant; its value is fixed by the build, so never hard-code it.
 */
public abstract class R$id {
   public static int view_tree_lifecycle_owner = 2131362750;
}
