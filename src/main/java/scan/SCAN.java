/*
 * Reads a scenario file into Jess facts and runs NSGA-II on it. parse_config_file splits the text
 * into tokens, skips comments and turns each parenthesised form into a Fact. A deftemplate only
 * records which slots of a template hold lists, so it must come before that template's facts. The
 * parsed facts then replace the static facts list, which the evaluator reads for every parameter,
 * and the DECISION, SEARCH-OPTIONS and reference-architecture facts are handed on. main needs this
 * order: parse the file, initialize the options, reset the architecture count and the result pool,
 * then search.
 */
package scan;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jess.Fact;

import scan.decisions.DecisionTree;
import scan.elements.Architecture;
import scan.search.NSGAII;
import scan.search.NSGAIIOptions;
import scan.search.SearchOptions;

/**
 * Reads the scenario file, written in Jess's fact syntax: (TEMPLATE (slot value) (multislot v1 v2
 * ...)), with ; starting a comment and (deftemplate NAME (slot a) (multislot b)) telling which
 * slots hold lists.
 */
public class SCAN
{
    /**
     * Set from the SEARCH-OPTIONS fact; with several such facts the last one wins, and a file with
     * none keeps the previous value.
     */
    public static SearchOptions search_ops;

    /**
     * Every fact of the last scenario file read, deftemplates aside.
     */
    public static List<Fact> facts = new ArrayList<Fact>();

    /**
     * Tries a comment running from ; to the end of the line, then a single parenthesis, then a run
     * with no space or parenthesis: "(id ref) ; x" gives "(", "id", "ref", ")" and "; x".
     */
    private static final Pattern TOKEN = Pattern.compile(";[^\\n]*|[()]|[^\\s()]+");

    /**
     * Runs NSGA-II on the scenario file named by args[0]. The first population is pseudo-random
     * (half of it with one orbit emptied) when initial-population is pseudo-random.
     */
    public static void main(String[] args) throws Exception
    {
        parse_config_file(args[0]);
        // A missing numeric option slot fails here, when its null value is unboxed.
        search_ops.initialize();
        ArchTradespaceExplorer.getInstance().initialize();
        // Clears the cached results so that equal keys cannot reuse results computed under an
        // earlier scenario's parameters.
        ArchitectureEvaluator.getInstance().reset();
        NSGAII search = new NSGAII(search_ops);
        // Any other value, including "nil" for a missing slot, selects the random population.
        boolean pseudo_random = "pseudo-random".equals(((NSGAIIOptions) search_ops).getInitialPopulation());
        search.run(pseudo_random ? search.generatePseudoRandomPopulation() : search.generatePopulation());
    }

    public static void parse_config_file(String path) throws Exception
    {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        List<String> tokens = new ArrayList<String>();
        Matcher m = TOKEN.matcher(text);
        while (m.find())
            if (!m.group().startsWith(";"))
                tokens.add(m.group());

        HashMap<String,Set<String>> multislots = new HashMap<String,Set<String>>();
        List<Fact> read = new ArrayList<Fact>();
        // An unbalanced file runs past the end of the tokens, or fails in expect.
        int i = 0;
        while (i < tokens.size())
        {
            expect(tokens.get(i++), "(");
            String name = tokens.get(i++);
            boolean deftemplate = name.equals("deftemplate");
            if (deftemplate)
            {
                name = tokens.get(i++);
                multislots.put(name, new HashSet<String>());
            }
            Fact fact = new Fact(name);
            while (!tokens.get(i).equals(")"))
            {
                expect(tokens.get(i++), "(");
                String slot = tokens.get(i++);
                List<Object> values = new ArrayList<Object>();
                while (!tokens.get(i).equals(")"))
                    values.add(toValue(tokens.get(i++)));
                i++;
                // In a deftemplate, "(multislot b)" records b, and "(slot a)" is ignored.
                if (deftemplate && slot.equals("multislot"))
                    multislots.get(name).add((String) values.get(0));
                else if (!deftemplate)
                {
                    boolean multi = multislots.containsKey(name) && multislots.get(name).contains(slot);
                    // A multislot always stays a list, and any other slot is unwrapped only when
                    // it has exactly one value: with payloads a multislot, "(payloads X)" gives
                    // [X] instead of "X", and "(history)" gives [].
                    fact.setSlotValue(slot, multi || values.size() != 1 ? values : values.get(0));
                }
            }
            i++;
            // The Fact built for a deftemplate is dropped here.
            if (!deftemplate)
                read.add(fact);
        }

        // Assigned only after the whole file has parsed, so a failed parse leaves the old facts in
        // place.
        facts = read;
        List<Fact> decisions = new ArrayList<Fact>();
        for (Fact f : facts)
        {
            if (f.getName().equals("DECISION"))
                decisions.add(f);
            else if (f.getName().equals("SEARCH-OPTIONS"))
                search_ops = new NSGAIIOptions(f);
        }
        // DECISION facts go in file order, so the first one in the file becomes the root.
        DecisionTree.getInstance().setDecisions(decisions);
        for (Fact f : facts)
            if (f.getName().equals("MANIFEST::ARCHITECTURE"))
                Architecture.setRefArchitecture(f);
    }

    private static void expect(String token, String expected) throws Exception
    {
        if (!token.equals(expected))
            throw new Exception("Scenario file: expected " + expected + " but read " + token);
    }

    /**
     * Whole numbers become Long, other numbers Double, the rest String.
     */
    private static Object toValue(String token)
    {
        // "111" becomes 111L, "0.3" and "1e3" become Doubles, and "-x" stays a String; a whole
        // number too large for a long throws.
        if (token.matches("[-+]?\\d+"))
            return Long.valueOf(token);
        if (token.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"))
            return Double.valueOf(token);
        return token;
    }
}
