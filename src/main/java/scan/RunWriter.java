package scan;

import java.io.File;

import org.moeaframework.Analyzer;
import org.moeaframework.analysis.collector.Accumulator;

/**
 * Writes a finished search: results/run.csv (NFE and hypervolume per iteration) and
 * results/analysis.txt (the analyzer's statistics).
 */
public class RunWriter
{
    public static void writeRun(Analyzer analyzer, Accumulator accumulator) throws Exception
    {
        new File("results").mkdirs();
        accumulator.saveCSV(new File("results", "run.csv"));
        analyzer.saveAnalysis(new File("results", "analysis.txt"));
    }
}
