package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A last stage that collects the tokens it is handed: the text of each
 * word (kind 5) and of each run of punctuation or white space (kind 7),
 * with its kind as the token type.
 */
public class TokenCollector extends TokenizerConfig
{
    protected List tokens = new ArrayList();
    protected List types = new ArrayList();

    public void handle(int kind, int type, int begin, int end, Object payload)
    {
        // (5,2) is the whole text of a saved field, not a token
        if (kind == 7 || (kind == 5 && type != 2)) {
            tokens.add(payload instanceof TextValue
                       ? ((TextValue) payload).getOriginal() : payload.toString());
            types.add(Integer.valueOf(kind));
        }
    }

    public void process()
    {
    }

    public void reset()
    {
        tokens.clear();
        types.clear();
    }

    public String[] getTokens()
    {
        return (String[]) tokens.toArray(new String[tokens.size()]);
    }

    public int[] getTokenTypes()
    {
        int[] result = new int[types.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ((Integer) types.get(i)).intValue();
        return result;
    }
}
