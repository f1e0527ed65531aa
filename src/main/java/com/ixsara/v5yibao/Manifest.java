/*
 * Holds one custom permission name as a string constant.
 */
package com.ixsara.v5yibao;

public final class Manifest {
    public static final class permission {
        public static final String chjf = "getui.permission.GetuiService.com.ixsara.phphf.chjf";
    }
}
