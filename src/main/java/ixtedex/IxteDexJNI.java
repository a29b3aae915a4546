/*
 * Declares the native entry points through which this package drives a native solver engine. These
 * cover creating solver handles, building a model of expressions, constraints and objectives,
 * setting parameters and phases, running, and reading values and statistics. The solver's state
 * lives on the native side, and Java holds it only as a long handle that most methods take first
 * as jobj. Model items are addressed by int indices within that handle. Text crosses the boundary
 * in StringBuilder arguments, both for input such as names and file paths and for output.
 */
package ixtedex;

/**
 * Package-private, so only classes in ixtedex can reach these bindings; it holds no instance
 * state, and apart from the static block every member is a static native method.
 */
class IxteDexJNI {

	static {
		// Runs once when the class is first initialized; if the library cannot be found on
		// java.library.path, loadLibrary throws UnsatisfiedLinkError, class initialization fails,
		// and no method here can be called afterwards.
		System.loadLibrary("localsolvernativejava");
	}

	/**
	 * Turns an IxteDex object plus a class reference into a long of the kind the classref
	 * parameters below take; delete_java_native_ref receives such a long back.
	 */
	public final static native long create_java_native_ref(IxteDex obj, Object classref);
	public final static native void delete_java_native_ref(long classref);

	/**
	 * These return longs that match the java_native_callback parameters: the first goes with
	 * add_callback and its removal methods, the second with add_exception_callback and its removal
	 * methods.
	 */
	public final static native long get_java_native_callback();
	public final static native long get_java_native_exception_callback();

	/**
	 * Both creators return the long that the jobj parameters expect; the fail-safe form also
	 * receives a callback pointer and a reference at creation, which create_solver does not.
	 */
	public final static native long create_solver_fail_safe(long java_native_callback, long classref);
	public final static native long create_solver();
	public final static native void delete_solver(long jobj);
	public final static native int get_state(long jobj);

	/**
	 * solve and stop take only the handle; add_phase returns an int, and phases are then addressed
	 * by an int k in the phase_* methods, with nb_phases giving their count.
	 */
	public final static native void solve(long jobj);
	public final static native void stop(long jobj);
	public final static native int add_phase(long jobj);
	public final static native int nb_phases(long jobj);
	/**
	 * These methods return void, so their text result can only come back through the StringBuilder
	 * argument.
	 */
	public final static native void solver_to_string(long jobj, StringBuilder output);
	public final static native void param_to_string(long jobj, StringBuilder output);
	public final static native void solver_info(long jobj, StringBuilder output);

	public final static native boolean check_paused_or_stopped(long jobj);
	public final static native boolean check_not_running(long jobj);

	/**
	 * The file name is passed as a StringBuilder rather than a String, the same carrier used for
	 * text output elsewhere.
	 */
	public final static native void save_environment(long jobj, StringBuilder filename);
	public final static native void load_environment(long jobj, StringBuilder filename);

	/**
	 * The int type selects the kind of callback. remove_callback matches by type and pointer
	 * alone, remove_callback_2 also passes the classref used when adding, and both return a
	 * boolean.
	 */
	public final static native void add_callback(long jobj, int type, long java_native_callback, long classref);
	public final static native boolean remove_callback(long jobj, int type, long java_native_callback);
	public final static native boolean remove_callback_2(long jobj, int type, long java_native_callback, long classref);

	public final static native void set_seed(long jobj, int seed);
	public final static native int get_seed(long jobj);
	public final static native void set_nb_threads(long jobj, int nbThreads);
	public final static native int get_nb_threads(long jobj);
	public final static native void set_annealing_level(long jobj, int annealingLevel);
	public final static native int get_annealing_level(long jobj);
	public final static native void set_verbosity(long jobj, int verbosity);
	public final static native int get_verbosity(long jobj);
	public final static native void set_time_between_displays(long jobj, int timeBetweenDisplays);
	public final static native int get_time_between_displays(long jobj);
	public final static native void set_log_file(long jobj, StringBuilder log_file);
	public final static native void get_log_file(long jobj, StringBuilder log_file);
	/**
	 * Advanced parameters are looked up by a name held in a StringBuilder; the integer getter
	 * takes a default_value argument and returns an int.
	 */
	public final static native int get_advanced_param(long jobj, StringBuilder param_name, int default_value);
	public final static native void set_advanced_param(long jobj, StringBuilder param_name, int value);
	/**
	 * The string getter needs both a default builder and a separate output builder, because a
	 * string result cannot be returned directly in this style.
	 */
	public final static native void get_advanced_str_param(long jobj, StringBuilder param_name, StringBuilder default_value, StringBuilder output);
	public final static native void set_advanced_str_param(long jobj, StringBuilder param_name, StringBuilder value);
	/**
	 * Bounds are set per objective index, with separate int and double pairs; the integer bound
	 * travels as a 64-bit long while the index stays an int.
	 */
	public final static native void set_int_objective_bound(long jobj, int objectiveIndex, long bound);
	public final static native void set_double_objective_bound(long jobj, int objectiveIndex, double bound);
	public final static native long get_int_objective_bound(long jobj, int objectiveIndex);
	public final static native double get_double_objective_bound(long jobj, int objectiveIndex);

	/**
	 * Constants and expressions are created through the handle and come back as int identifiers,
	 * the same type that the expr and k arguments below take.
	 */
	public final static native int create_int_constant(long jobj, long value);
	public final static native int create_double_constant(long jobj, double value);
	/**
	 * op is an int operator code; operands are attached afterwards with expr_add_operand or
	 * expr_set_operand.
	 */
	public final static native int create_expression(long jobj, int op);
	public final static native int nb_expressions(long jobj);
	public final static native int nb_decisions(long jobj);
	public final static native int get_decision(long jobj, int k);
	public final static native int get_expression_with_name(long jobj, StringBuilder name);

	/**
	 * A constraint can be removed either by its position k among the constraints or by its
	 * expression identifier, two different meanings of an int.
	 */
	public final static native void add_constraint(long jobj, int expr);
	public final static native void remove_constraint(long jobj, int k);
	public final static native void remove_constraint_with_expr(long jobj, int expr);
	public final static native int nb_constraints(long jobj);
	public final static native int get_constraint(long jobj, int k);
	/**
	 * Objectives are added with an int direction, which get_objective_direction reads back by
	 * objective position k.
	 */
	public final static native void add_objective(long jobj, int expr, int direction);

	public final static native void remove_objective(long jobj, int k);
	public final static native int nb_objectives(long jobj);
	public final static native int get_objective(long jobj, int k);
	public final static native int get_objective_direction(long jobj, int k);
	public final static native int nb_operands(long jobj);

	/**
	 * close, open and is_closed switch the model between two states and query which one it is in.
	 */
	public final static native void close(long jobj);
	public final static native void open(long jobj);
	public final static native boolean is_closed(long jobj);
	public final static native void model_to_string(long jobj, StringBuilder output);

	/**
	 * expr_check_index gives a boolean for an index k before the expr_* accessors below are used
	 * with it.
	 */
	public final static native boolean expr_check_index(long jobj, int k);
	/**
	 * Integer values are read and written as 64-bit longs, and double values as doubles.
	 */
	public final static native long expr_get_int_value(long jobj, int k);
	public final static native double expr_get_double_value(long jobj, int k);

	public final static native void expr_set_int_value(long jobj, int k, long newValue);
	public final static native void expr_set_double_value(long jobj, int k, double newValue);
	public final static native boolean expr_is_named(long jobj, int k);
	public final static native void expr_get_name(long jobj, int k, StringBuilder name);
	public final static native void expr_set_name(long jobj, int k, StringBuilder name);
	public final static native void expr_info(long jobj, int k, StringBuilder output);
	public final static native void expr_to_string(long jobj, int k, StringBuilder output);

	public final static native int expr_nb_operands(long jobj, int k);
	/**
	 * Operands are addressed by position i within expression k; value is the identifier of the
	 * operand expression.
	 */
	public final static native void expr_set_operand(long jobj, int k, int i, int value);
	public final static native void expr_add_operand(long jobj, int k, int value);
	public final static native int expr_get_operand(long jobj, int k, int i);

	public final static native boolean expr_is_array(long jobj, int k);
	public final static native boolean expr_is_bool(long jobj, int k);
	public final static native boolean expr_is_int(long jobj, int k);
	public final static native boolean expr_is_double(long jobj, int k);
	public final static native boolean expr_is_objective(long jobj, int k);
	public final static native boolean expr_is_decision(long jobj, int k);
	public final static native boolean expr_is_constraint(long jobj, int k);
	public final static native boolean expr_is_constant(long jobj, int k);
	public final static native int expr_get_operator(long jobj, int k);

	/**
	 * The solution status comes back as an int code.
	 */
	public final static native int get_solution_status(long jobj);

	public final static native void clear_solution(long jobj);

	/**
	 * Each phase_* method takes the phase index k; the iteration limit is a long, while the time
	 * limit is an int.
	 */
	public final static native boolean phase_check_index(long jobj, int k);
	public final static native void phase_set_optimized_objective(long jobj, int k, int optimizedObjective);
	public final static native int phase_get_optimized_objective(long jobj, int k);
	public final static native void phase_set_iteration_limit(long jobj, int k, long iterationLimit);
	public final static native long phase_get_iteration_limit(long jobj, int k);
	public final static native void phase_set_time_limit(long jobj, int k, int timeLimit);
	public final static native int phase_get_time_limit(long jobj, int k);
	public final static native void phase_set_enabled(long jobj, int k, boolean enabled);
	public final static native boolean phase_is_enabled(long jobj, int k);
	public final static native void phase_to_string(long jobj, int k, StringBuilder output);

	/**
	 * Statistics take a phase index: running time is an int, move and iteration counts are longs,
	 * and percentages are doubles.
	 */
	public final static native int stats_get_running_time(long jobj, int phase);
	public final static native long stats_get_nb_iterations(long jobj, int phase);
	public final static native long stats_get_nb_moves(long jobj, int phase);
	public final static native long stats_get_nb_accepted_moves(long jobj, int phase);
	public final static native long stats_get_nb_improving_moves(long jobj, int phase);
	public final static native long stats_get_nb_rejected_moves(long jobj, int phase);
	public final static native long stats_get_nb_infeasible_moves(long jobj, int phase);
	public final static native double stats_get_percent_accepted_moves(long jobj, int phase);
	public final static native double stats_get_percent_improving_moves(long jobj, int phase);
	public final static native double stats_get_percent_rejected_moves(long jobj, int phase);
	public final static native double stats_get_percent_infeasible_moves(long jobj, int phase);
	public final static native void stats_to_string(long jobj, int phase, StringBuilder output);
	public final static native void stats_info(long jobj, int phase, StringBuilder output);

	/**
	 * Exception callbacks follow the same add/remove pattern as regular callbacks, without the
	 * type argument.
	 */
	public final static native void add_exception_callback(long jobj, long java_native_callback, long classref);
	public final static native boolean remove_exception_callback(long jobj, long java_native_callback);
	public final static native boolean remove_exception_callback_2(long jobj, long java_native_callback, long classref);

	/**
	 * These library-level queries need no solver handle; numeric facts come back as ints and text
	 * through an output builder.
	 */
	public final static native int major_version();
	public final static native int minor_version();
	public final static native int build_date();
	public final static native int version_code();
	public final static native void info(StringBuilder output);
	public final static native void version(StringBuilder output);
	public final static native void platform(StringBuilder output);
	public final static native void copyright(StringBuilder output);
	public final static native void license_path(StringBuilder output);
	/**
	 * The license path and content are set from StringBuilder text and read back through output
	 * builders.
	 */
	public final static native void set_license_path(StringBuilder path);
	public final static native void license_content(StringBuilder output);
	public final static native void set_license_content(StringBuilder content);

}
