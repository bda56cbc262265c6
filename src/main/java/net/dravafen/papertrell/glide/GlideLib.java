package net.dravafen.papertrell.glide;

/**
 * Image loading library handle that components may keep.
 */
public class GlideLib {
}
