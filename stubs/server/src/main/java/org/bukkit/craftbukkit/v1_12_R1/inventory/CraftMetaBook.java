// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.inventory.CraftMetaBook): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagList;
import net.minecraft.server.v1_12_R1.NBTTagString;
import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;

public class CraftMetaBook extends CraftMetaItem implements BookMeta {
    private final Material type;
    private String title;
    private String author;
    private List<String> pages = new ArrayList<>();

    CraftMetaBook(CraftMetaItem from, Material type) {
        super(from);
        this.type = type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean setTitle(String title) {
        // Every title is accepted and true returned here, while CraftBukkit returns false for a
        // title over its length limit.
        this.title = title;
        return true;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public List<String> getPages() {
        return new ArrayList<>(pages);
    }

    @Override
    public void setPages(List<String> pages) {
        // Pages are kept exactly as given here, while CraftBukkit limits the page count and the
        // length of each page.
        this.pages = new ArrayList<>(pages);
    }

    @Override
    void applyOwnTags(NBTTagCompound rest) {
        if (rest.get("title") instanceof NBTTagString) {
            title = ((NBTTagString) rest.get("title")).c_();
            rest.remove("title");
        }
        if (rest.get("author") instanceof NBTTagString) {
            author = ((NBTTagString) rest.get("author")).c_();
            rest.remove("author");
        }
        if (rest.get("pages") instanceof NBTTagList) {
            NBTTagList l = (NBTTagList) rest.get("pages");
            pages = new ArrayList<>();
            for (int i = 0; i < l.size(); i++) {
                pages.add(l.i(i) instanceof NBTTagString ? ((NBTTagString) l.i(i)).c_() : l.i(i).toString());
            }
            rest.remove("pages");
        }
    }

    @Override
    void writeOwnTags(NBTTagCompound tag) {
        if (title != null) {
            tag.set("title", new NBTTagString(title));
        }
        if (author != null) {
            tag.set("author", new NBTTagString(author));
        }
        if (!pages.isEmpty()) {
            NBTTagList l = new NBTTagList();
            for (String page : pages) {
                l.add(new NBTTagString(page));
            }
            tag.set("pages", l);
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && title == null && author == null && pages.isEmpty();
    }

    @Override
    String metaType() {
        return type == Material.WRITTEN_BOOK ? "BOOK_SIGNED" : "BOOK";
    }

    @Override
    Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (title != null) {
            map.put("title", title);
        }
        if (author != null) {
            map.put("author", author);
        }
        if (!pages.isEmpty()) {
            map.put("pages", pages);
        }
        return map;
    }

    @Override
    public CraftMetaBook clone() {
        CraftMetaBook copy = (CraftMetaBook) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }
}
