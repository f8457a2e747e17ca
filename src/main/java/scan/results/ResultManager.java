package scan.results;

import java.io.File;
import java.io.PrintWriter;

/**
 * Writes each evaluated population to results/population-N.txt, N = 1, 2, ... per call: a line per
 * architecture with its id, benefit, cost and decisions.
 */
public class ResultManager
{
    private static final ResultManager instance = new ResultManager();

    private int count = 0;

    public static ResultManager getInstance()
    {
        return instance;
    }

    public void saveResultCollection(ResultCollection results) throws Exception
    {
        new File("results").mkdirs();
        count++;
        try (PrintWriter out = new PrintWriter(new File("results", "population-" + count + ".txt"), "UTF-8"))
        {
            for (int i = 0; i < results.getArchitectures().size(); i++)
                out.println(results.getArchitectures().get(i).getVariable("id") + " "
                        + results.getResults().get(i).getBenefit() + " " + results.getResults().get(i).getCost() + " "
                        + results.getArchitectures().get(i).toDecisionString());
        }
    }
}
