package com.alleno.touchooplayer.Components.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Reads the frame files of an Animation component's properties.
 */
public final class AnimationParser {

    private AnimationParser() {
    }

    /**
     * Returns the frame file names with extension, e.g. "bird1.png". "Frames" holds the names
     * without extension and "imageType" the extension (png when absent). Never null: a component
     * without frames gives an empty set.
     */
    public static HashSet parse(HashMap component) {
        HashSet files = new HashSet();
        if (component == null) {
            return files;
        }
        ArrayList frames = (ArrayList) component.get("Frames");
        if (frames == null) {
            return files;
        }
        String type = (String) component.get("imageType");
        if (type == null) {
            type = "png";
        }
        for (Iterator iterator = frames.iterator(); iterator.hasNext();) {
            Object frame = iterator.next();
            if (frame != null) {
                files.add(frame + "." + type);
            }
        }
        return files;
    }
}
