/*
 * Holds one installable item read from the settings file: display name, icon path, type,
 * description, source folder and checkbox state. The checkbox changes only through toggleBox, and
 * only while it is both enabled and visible. The enabled and visible setters change those flags
 * directly.
 */
package galdania;

class ListObject
{

    private String iconName;
    private String moduleName;
    /**
     * Written only by setIsSelected and shown only by toString.
     */
    private boolean isSelected = false;
    private boolean boxChecked = true;
    private boolean boxEnabled = true;
    /**
     * These defaults are always replaced, because the constructor assigns all three flags.
     */
    private boolean boxVisible = true;
    private String type;
    private String description;
    /**
     * Not set by the constructor; it stays null until setSourceDir is called, as getModulesList
     * does right after construction.
     */
    private String sourceDir;

    /**
     * The flags arrive as enabled, checked, visible, which is not their field order. The
     * description is trimmed, so a null description throws NullPointerException.
     */
    public ListObject(String iconName, String moduleName, String type, String description, boolean boxEnabled, boolean boxChecked, boolean boxVisible)
    {
        this.iconName = iconName;
        this.moduleName = moduleName;
        this.type = type;
        this.description = description.trim();
        this.boxChecked = boxChecked;
        this.boxEnabled = boxEnabled;
        this.boxVisible = boxVisible;
    }
    public String getIconName()
    {
        return iconName;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public boolean isBoxChecked()
    {
        return boxChecked;
    }

    public void setIsSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    /**
     * Enabled but hidden, for example, leaves the box unchanged, so a disabled or hidden checkbox
     * keeps the state it was given.
     */
    public void toggleBox()
    {
        if(boxEnabled&&boxVisible)//if widget is enabled and visible
        boxChecked = !boxChecked;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Stored as given, without the trim the constructor applies.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isBoxEnabled()
    {
        return boxEnabled;
    }

    public void setBoxEnabled(boolean boxEnabled)
    {
        this.boxEnabled = boxEnabled;
    }

    public String getSourceDir()
    {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir)
    {
        this.sourceDir = sourceDir;
    }

    public boolean isBoxVisible()
    {
        return boxVisible;
    }

    public void setBoxVisible(boolean boxVisible)
    {
        this.boxVisible = boxVisible;
    }

    @Override
    public String toString()
    {
        return "iconName: "+iconName+
                "\nmoduleName: "+moduleName+
                "\nisSelected: "+isSelected+
                "\nboxChecked: "+boxChecked+
                "\nboxEnabled: "+boxEnabled+
                "\nboxVisible: "+boxVisible+
                "\ntype: "+type+
                "\ndescription: "+description+
                "\nsourceDir: "+sourceDir+"\n";
    }
}
