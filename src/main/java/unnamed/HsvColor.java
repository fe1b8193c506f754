package unnamed;

/**
 * A color kept as red, green, blue and alpha channels that can be adjusted in HSL space
 */
public final class HsvColor {

    public int[] channels = new int[4];  // 0 = Red, 1 = Green, 2 = Blue, 3 = Alpha

    /**
     * Constructs an HsvColor from an ARGB 32-bit integer
     *
     * @param rgb the ARGB representation of the color
     */
    public HsvColor(int rgb) {
        channels[3] = (rgb & 0xFF000000) >> 24;  // alpha
        channels[0] = (rgb & 0xFF0000) >> 16;  // red
        channels[1] = (rgb & 0xFF00) >> 8;  // green
        channels[2] = (rgb & 0xFF);  // blue
        // The signed shift can leave alpha negative, so bring it into 0..255
        for (int ch = 0; ch < 4; ++ch) {
            if (channels[ch] < 0) {
                channels[ch] += 256;
            }
        }
    }

    /**
     * Adjusts this HsvColor
     *
     * @param hueDelta the change in hue in degrees
     * @param satDelta the percent change in saturation
     * @param lightDelta the percent change in lightness
     * @param alpha    the percent of the alpha to keep (0 transparent, 100 unchanged)
     */
    public final void adjustHsl(int hueDelta, int satDelta, int lightDelta, int alpha) {
        // Convert to HSL from RGB
        int h;
        int s;
        int l;  // HSL
        int r;
        int g;
        int b;
        int maxc;
        int minc;

        r = channels[0];
        g = channels[1];
        b = channels[2];
        maxc = (r >= g && r >= b) ? r :
                (g >= r && g >= b) ? g :
                        b;  // Max
        minc = (r <= g && r <= b) ? r :
                (g <= r && g <= b) ? g :
                        b;  // Min
        if (maxc == minc) {
            h = 0;
        } else {
            if (maxc == r && g >= b) {
                h = 60 * (g - b) / (maxc - minc);
            } else if (maxc == r && g < b) {
                h = 60 * (g - b) / (maxc - minc) + 360;
            } else if (maxc == g) {
                h = 60 * (b - r) / (maxc - minc) + 120;
            } else
            {
                if (maxc == b) {
                    h = 60 * (r - g) / (maxc - minc) + 240;
                } else {
                    h = 0;
                }
            }
        }
        l = (maxc + minc) / 2;
        if (l == 255) {
            s = 255;
        } else {
            if ((l == 0) || (maxc == minc)) {
                s = 0;
            } else {
                if (l <= 127) {
                    s = 127 * (maxc - minc) / l;
                } else {
                    s = 127 * (maxc - minc) / (255 - l);
                }
            }
        }
        if (s > 254) {
            s = 254;
        }
        // Now adjust
        channels[0] = h;
        channels[1] = s;
        channels[2] = l;

        channels[0] += hueDelta;
        if (channels[0] > 360) {
            channels[0] -= 360;
        } else if (channels[0] < 0) {
            channels[0] += 360;
        }

        if (satDelta > 0) {
            channels[1] += (255 - channels[1]) * satDelta / 100;
        } else if (satDelta < 0) {
            channels[1] += channels[1] * satDelta / 100;
        }

        if (lightDelta > 0) {
            channels[2] += (255 - channels[2]) * lightDelta / 100;
        } else if (lightDelta < 0) {
            channels[2] += channels[2] * lightDelta / 100;
        }

        channels[3] = channels[3] * alpha / 100;

        // Convert back to RGB from HSL

        h = channels[0];
        s = channels[1];
        l = channels[2];
        int q;
        int p;

        if (l < 128) {
            q = l * (s + 255) / 255;
        } else {
            q = l + s - l * s / 255;
        }
        p = 2 * l - q;
        channels[0] = h + 120;  // H + 1/3
        channels[1] = h;//H
        channels[2] = h - 120;  // H - 1/3
        for (int i = 0; i < 3; ++i) {
            if (channels[i] < 0) {
                channels[i] += 360;
            } else if (channels[i] > 360) {
                channels[i] -= 360;
            }
            if (channels[i] < 60) {
                channels[i] = p + ((q - p) * 6 * channels[i] / 360);
            } else if (channels[i] < 180) {
                channels[i] = q;
            } else if (channels[i] < 240) {
                channels[i] = p + ((q - p) * (240 - channels[i]) * 6 / 360);
            } else {
                channels[i] = p;
            }

            if (channels[i] < 0) {
                channels[i] = 0;
            } else if (channels[i] > 255) {
                channels[i] = 255;
            }
        }
    }


}
