package com.garsatix.json;

import java.util.List;

/**
 * Sticker groups read by Gson from assets/Stickers.json: each group has a thumb and the image
 * paths of its stickers.
 */
public class EditorJSON {

    private List<StickerBean> sticker;

    public List<StickerBean> getSticker() {
        return sticker;
    }

    public static class StickerBean {

        private String thumb;
        private List<String> array;

        public String getThumb() {
            return thumb;
        }

        public List<String> getArray() {
            return array;
        }
    }
}
