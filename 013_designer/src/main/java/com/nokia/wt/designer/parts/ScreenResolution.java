/*
 * Fixed screen profiles, each giving a screen size, an x/y offset, a stylesheet name, a font
 * family and a font size. A constant overrides only the values that differ from the defaults
 * declared after the constants. Each constant loads its icon once, from
 * icons/<width>x<height>.png, and caches it; toString gives the same "<width>x<height>" text, e.g.
 * "240x400".
 */
package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.Activator;

import org.eclipse.swt.graphics.Image;

public enum ScreenResolution {
    
    FT {
        @Override
        public int getWidth() {
            return 240;
        }

        @Override
        public int getHeight() {
            return 400;
        }

        @Override
        public int getX() {
            return 48;
        }

        @Override
        public int getY() {
            return 123;
        }
        
        @Override
        public String getFontFamily() {
            return "Nokia Standard Multiscript";
        }
        
        @Override
        public int getFontSize() {
            return 14;
        }
    },
    /**
     * Overrides only the size; the offset 48,123, the portrait stylesheet and the default font
     * come from the defaults.
     */
    TT {
        @Override
        public int getWidth() {
            return 240;
        }

        @Override
        public int getHeight() {
            return 320;
        }
    },
    /**
     * Landscape profile: width and height are swapped relative to TT and it uses its own
     * stylesheet, so its icon path is icons/320x240.png.
     */
    NT {

        @Override
        public int getWidth() {
            return 320;
        }

        @Override
        public int getHeight() {
            return 240;
        }

        @Override
        public String getStyleSheetName()
        {
            return "single_landscape.css";
        }

        @Override
        public int getX() {
            return 55;
        }

        @Override
        public int getY() {
            return 180;
        }
    };

    public int getWidth() {
        return 240;
    }
    
    public int getHeight() {
        return 400;
    }
    
    public int getX() {
        return 48;
    }
    
    public int getY() {
        return 123;
    }

    public String getStyleSheetName() {
        return "single_portrait.css";
    }
    
    /**
     * The image is created on the first call and cached for that constant. Example: TT loads
     * icons/240x320.png once and then returns the same Image.
     */
    public Image getImage() {
        if (image == null){
            image = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/" + getWidth() + "x" + getHeight() + ".png").createImage();
        }
        return image;
    }
    
    public String getFontFamily() {
        return "Nokia Sans Wide";
    }

    public int getFontSize() {
        return 14;
    }
    
    @Override
    public String toString() {
        return getWidth() + "x" + getHeight();
    }
    
    /**
     * Per-constant image cache, filled lazily by getImage.
     */
    private Image image;
}
