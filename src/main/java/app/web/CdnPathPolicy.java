package app.web;

public abstract class CdnPathPolicy {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // The built list is not kept
        R.j_2.T(new String[]{"/cdn/a/online/interface/", "/cdn/a/online/item/", "/cdn/a/assets/textures/ui/", "/cdn/a/assets/textures/items/"});
    }

    /**
     * Empty input never matches, and equal strings always do. Otherwise both go through the same
     * '/'-based step, and they match only if the results are equal, non-empty and not "?".
     */
    public static boolean isSameResource(String old, String stamp) {
        if (old.length() == 0 || stamp.length() == 0) {
            return false;
        }

        if (old.equals(stamp)) {
            return true;
        }

        String a = g0.f_2.t0(g0.f_2.r0(old, '/')).toString();

        String b = g0.f_2.t0(g0.f_2.r0(stamp, '/')).toString();

        if (a.length() > 0 && !a.equals("?") && a.equals(b)) {
            return true;
        }

        return false;
    }
}
