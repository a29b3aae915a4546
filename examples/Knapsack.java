/*
 * Reads a knapsack instance from the file named by the first argument, models it, solves it within
 * a time limit and prints the status, totals and chosen items. Weight and value are sums of each
 * item's coefficient times its decision expression, so both totals are read back from the same
 * expressions after solving. The model is closed before the phase is set up and solving starts.
 */
import ixtedex.IxteDex;
import ixtedex.LSExpression;
import ixtedex.LSModel;
import ixtedex.LSObjectiveDirection;
import ixtedex.LSOperator;

import java.nio.file.Path;
import java.util.Scanner;

/**
 * Solves a knapsack instance read from a file: the number of items, their weights, their values, then the capacity.
 * Usage: java Knapsack.java inputFile [timeLimit]
 */
public class Knapsack {
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java Knapsack.java inputFile [timeLimit]");
            System.exit(1);
        }
        Scanner input = new Scanner(Path.of(args[0]));
        int nbItems = input.nextInt();
        // The file lists all weights, then all values, then the capacity; for example "3 2 3 4 5 6
        // 7 5" gives three items and capacity 5.
        long[] weights = new long[nbItems], values = new long[nbItems];
        for (int i = 0; i < nbItems; i++) weights[i] = input.nextLong();
        for (int i = 0; i < nbItems; i++) values[i] = input.nextLong();
        long capacity = input.nextLong();
        // Without a second argument the time limit is 1.
        int timeLimit = args.length > 1 ? Integer.parseInt(args[1]) : 1;

        IxteDex ls = new IxteDex();
        LSModel model = ls.getModel();
        LSExpression[] chosen = new LSExpression[nbItems];
        LSExpression weight = model.createExpression(LSOperator.Sum);
        LSExpression value = model.createExpression(LSOperator.Sum);
        for (int i = 0; i < nbItems; i++) {
            chosen[i] = model.createExpression(LSOperator.Bool);
            weight.addOperand(model.createExpression(LSOperator.Prod, weights[i], chosen[i]));
            value.addOperand(model.createExpression(LSOperator.Prod, values[i], chosen[i]));
        }
        model.addConstraint(model.createExpression(LSOperator.Leq, weight, capacity));
        model.addObjective(value, LSObjectiveDirection.Maximize);
        model.close();

        ls.createPhase().setTimeLimit(timeLimit);
        ls.solve();

        StringBuilder items = new StringBuilder();
        // An item is listed, with a leading space, only when its decision value equals 1.
        for (int i = 0; i < nbItems; i++) if (chosen[i].getValue() == 1) items.append(' ').append(i);
        System.out.println("Status: " + ls.getSolution().getStatus());
        System.out.println("Total value: " + value.getValue() + ", total weight: " + weight.getValue() + " of " + capacity);
        System.out.println("Chosen items:" + items);
        ls.delete();
    }
}
