// Stand-in for Blaze3D. There is no desktop to open a folder in, so the folder is named on the console.
package com.mojang.blaze3d;

import java.nio.file.Path;

public final class Blaze3D {
    private Blaze3D() {
    }

    public static void openPath(Path path) {
        System.out.println("[desktop] open " + path.toAbsolutePath());
    }
}
