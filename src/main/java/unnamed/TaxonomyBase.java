/*
 * Shares with subclasses one logger, fetched at class load, and a banner.
 */
package unnamed;

public abstract class TaxonomyBase
{
    protected static Logger logger;
    protected static String banner = "NGNova v1.0 Lexical Taxonomy\n";

    static
    {
        logger = Logger.getInstance();
    }

}
