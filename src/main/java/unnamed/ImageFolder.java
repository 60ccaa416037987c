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
        // Folders are equal when their names match ignoring case; any other type falls back to
        // identity.
        try {
            ImageFolder other = (ImageFolder) obj;
            return this.name.equalsIgnoreCase(other.name);
        }catch (ClassCastException e){
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}
