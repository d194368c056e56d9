package unnamed;

/**
 * Describes a field: its name, its flags (1 tokenize, 2 index, 4 save,
 * 8 trim the saved text), its type (1 int, 2 float, 3 date, 4 fixed-width
 * string, 5 string), the id given to it in the index and, for fixed-width
 * strings, its width.
 */
public class FieldInfo implements Cloneable
{
    public String name;
    public int flags;
    public int type;
    public int id;
    public int width;

    public FieldInfo(String name, int flags, int type)
    {
        this.name = name;
        this.flags = flags;
        this.type = type;
    }

    public int getFlags()
    { return flags; }

    public int getType()
    { return type; }

    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
