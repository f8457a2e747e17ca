/*
 * Checks ScanWrapper end to end: main's printed output, the benefit and cost that evaluate returns
 * for handBuilt, how each decision moves those numbers, the error for an orbit without parameters,
 * and that static random draws follow ScanWrapper.rnd. Several tests build a ScanWrapper only for
 * its effect on shared static state, then call ArchitectureEvaluator.getInstance() or static
 * decision methods.
 */
package scan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import scan.ArchitectureEvaluator;
import scan.Scenarios;
import scan.decisions.PayloadAssignmentDecision;
import scan.elements.Architecture;

public class ScanWrapperTest
{
    private static <T> ArrayList<T> list(T... items)
    {
        // The items are copied into a new ArrayList because Arrays.asList returns a fixed-size
        // list of another type.
        return new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * GEO-1-3 carries X and Ka with an ISL, by procurement; LEO-6-8 carries UHF, hosted, and its
     * allocation 121 holds a 2, so mother-daughter adds its daughter factor:
     * cost = 3 x (30 + 40 + 15 + 350 x 1.0) + 48 x (20 + 30 x 0.25 x 1.6) + 2 x 30 + 1 x 5 = 2906
     * benefit = 0.5 x 0.9 + 0.3 x 0.9 + 0.2 x 1 + 0.1 x 0.9 = 1.01
     */
    private static Architecture handBuilt() throws Exception
    {
        Architecture arch = new Architecture(1);
        arch.setVariable("payload-assignment", list(3, 0, 4));
        arch.setVariable("isl-payloads", list(1, 0, 0));
        arch.setVariable("contract-modalities", list("procurement", "N/A", "hosted-payloads"));
        arch.setVariable("ground-stations", list("White-Sands", "Guam"));
        arch.setVariable("user-ground-stations", list("Ramstein"));
        arch.setVariable("fractionation-strategy", "mother-daughter");
        return arch;
    }

    @Test
    public void mainPrintsAConsistentRandomArchitectureAndItsBenefitAndCost() throws Exception
    {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is redirected so main's printout can be parsed, and it is restored in finally so
        // a throwing main leaves System.out uncaptured.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try
        {
            ScanWrapper.main(new String[0]);
        }
        finally
        {
            System.setOut(stdout);
        }
        String[] lines = out.toString("UTF-8").trim().split("\n");
        assertTrue(out.toString("UTF-8").contains("ARCHITECTURE sm1"));
        // The last line holds the list of benefit and cost; for example "[0.8, 2105.0]" becomes
        // "0.8,2105.0" before the split.
        String[] values = lines[lines.length - 1].replaceAll("[\\[\\]\\s]", "").split(",");
        double benefit = Double.parseDouble(values[0]);
        double cost = Double.parseDouble(values[1]);
        assertTrue(benefit >= 0 && benefit <= 1.1 + 1e-9);
        assertTrue(cost > 0 && cost < 20000);
    }

    @Test
    public void evaluateGivesTheModelsBenefitAndCost() throws Exception
    {
        List<Double> result = new ScanWrapper("TestCase_wgs.INPUTS").evaluate(handBuilt());
        assertEquals(1.01, result.get(0), 1e-9);
        assertEquals(2906.0, result.get(1), 1e-9);
    }

    @Test
    public void evaluateReturnsNothingWhenTheScenarioFileIsMissing() throws Exception
    {
        // A scenario that cannot be read yields an empty list, not an exception.
        assertTrue(new ScanWrapper("no-such-scenario.INPUTS").evaluate(handBuilt()).isEmpty());
    }

    @Test
    public void eachCostTermFollowsItsDecision() throws Exception
    {
        ScanWrapper wrapper = new ScanWrapper("TestCase_wgs.INPUTS");
        Architecture hosted = handBuilt();
        hosted.setVariable("contract-modalities", list("hosted-payloads", "N/A", "hosted-payloads"));
        // Hosting GEO removes 0.75 of its 350 term on each of 3 satellites: 2906 - 787.5 = 2118.5.
        assertEquals(2906.0 - 3 * 350 * 0.75, wrapper.evaluate(hosted).get(1), 1e-9);
        Architecture mothers = handBuilt();
        mothers.setVariable("fractionation-strategy", "all-mothers");
        // With all-mothers, LEO's factor drops from 1.6 to 1.0: 48 x 30 x 0.25 x 0.6 = 216, giving
        // 2690.
        assertEquals(2906.0 - 48 * 30 * 0.25 * 0.6, wrapper.evaluate(mothers).get(1), 1e-9);
        wrapper.evaluate(handBuilt());
        Architecture leo_without_daughters = handBuilt();
        // LEO's entry becomes 0, which holds no 2, so the cost falls to the same 2690.
        leo_without_daughters.setVariable("payload-allocation", list(111, 112, 0));
        assertEquals(2906.0 - 48 * 30 * 0.25 * 0.6, wrapper.evaluate(leo_without_daughters).get(1), 1e-9);
        Architecture no_isl = handBuilt();
        no_isl.setVariable("isl-payloads", list(0, 0, 0));
        // Without GEO's ISL, the 0.1 x 0.9 benefit term and 3 x 15 of cost are lost: benefit 0.92
        // and cost 2861.
        assertEquals(1.01 - 0.09, wrapper.evaluate(no_isl).get(0), 1e-9);
        assertEquals(2906.0 - 3 * 15, wrapper.evaluate(no_isl).get(1), 1e-9);
    }

    @Test
    public void anOrbitWithoutParametersIsAnErrorThatNamesIt() throws Exception
    {
        new ScanWrapper(Scenarios.shippedWith("GEO-1-3", "HEO-1-3"));
        try
        {
            ArchitectureEvaluator.getInstance().evaluateArchitecture(handBuilt());
            // AssertionError is not an Exception, so the catch below lets it through.
            throw new AssertionError("evaluated an orbit that has no ORBIT fact");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage().contains("HEO"));
        }
    }

    @Test
    public void staticDrawsFollowTheSeedOfScanWrapperRnd() throws Exception
    {
        new ScanWrapper("TestCase_wgs.INPUTS");
        List<Object> draws = new ArrayList<Object>();
        for (int run = 0; run < 2; run++)
        {
            // Both runs reseed with 7 and must match, which shows that the static methods draw
            // from ScanWrapper.rnd.
            ScanWrapper.rnd.setSeed(7);
            Architecture arch = new Architecture(1);
            PayloadAssignmentDecision.getRandomValueStatic(arch);
            draws.add(arch.getVariable("payload-assignment"));
            draws.add(PayloadAssignmentDecision.getRandomGSListStatic());
        }
        assertEquals(draws.subList(0, 2), draws.subList(2, 4));
    }
}
