package unnamed;

public abstract class TaxonomyBase
{
    protected static Logger taxonomy;
    protected static String banner = "NGNova v1.0 Lexical Taxonomy\n";

    static
    {
        taxonomy = Logger.getInstance();
    }

}
