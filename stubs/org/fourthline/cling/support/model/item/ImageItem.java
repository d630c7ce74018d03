// Stand-in for Cling (org.fourthline.cling, not served by any registry), written from the callers
// of the app and of its DLNA cast module (com.dlna.cast), with only the members they use:
// an item of class object.item.imageItem.
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

public class ImageItem extends Item {
    public static final Class CLASS = new Class("object.item.imageItem");

    public ImageItem(String id, String parentID, String title, String creator, Res... resource) {
        super(id, parentID, title, creator, CLASS, resource);
    }
}
