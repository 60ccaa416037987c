package unnamed;

import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

public class ImageFolder {
    public String path;
    public String name;
    public Image cover;
    public List<Image> images;

    @Override
    public boolean equals(Object obj) {
        // Folders are equal when their names match ignoring case; any other type, null or a folder
        // without a name falls back to identity.
        if (obj == null || this.name == null) {
            return super.equals(obj);
        }
        try {
            ImageFolder other = (ImageFolder) obj;
            return this.name.equalsIgnoreCase(other.name);
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}
