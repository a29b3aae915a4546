// Stand-in for the solver engine's native library localsolvernativejava, written for this project: it is not the
// real engine. It implements the IxteDexJNI methods that the Java classes call, keeps the model, evaluates it and
// reports every error through the exception callbacks that the Java classes register.
#include "ixtedex_IxteDexJNI.h"

#include <algorithm>
#include <atomic>
#include <chrono>
#include <climits>
#include <cmath>
#include <cstdio>
#include <fstream>
#include <functional>
#include <map>
#include <random>
#include <string>
#include <vector>

namespace {

enum Op { Bool, Float, Const, Sum, Sub, Prod, Max, Min, Eq, Neq, Geq, Leq, Gt, Lt, If, Not, And, Or, Xor, Abs, Dist,
    Div, Mod, Array, At, Scalar, Ceil, Floor, Round, Sqrt, Log, Exp, Pow, Cos, Sin, Tan, Int, Piecewise };
const char* const opNames[] = {"Bool", "Float", "Const", "Sum", "Sub", "Prod", "Max", "Min", "Eq", "Neq", "Geq",
    "Leq", "Gt", "Lt", "If", "Not", "And", "Or", "Xor", "Abs", "Dist", "Div", "Mod", "Array", "At", "Scalar", "Ceil",
    "Floor", "Round", "Sqrt", "Log", "Exp", "Pow", "Cos", "Sin", "Tan", "Int", "Piecewise"};
enum Type { TBool, TInt, TDouble, TArray, TNumeric };
const char* const typeNames[] = {"bool", "int", "double", "array"};
// Type of each operator; TNumeric: double when an operand (or an array's element) is double, int otherwise.
const Type opTypes[] = {TBool, TDouble, TInt, TNumeric, TNumeric, TNumeric, TNumeric, TNumeric, TBool, TBool, TBool,
    TBool, TBool, TBool, TNumeric, TBool, TBool, TBool, TBool, TNumeric, TNumeric, TDouble, TInt, TArray, TNumeric,
    TNumeric, TInt, TInt, TInt, TDouble, TDouble, TDouble, TDouble, TDouble, TDouble, TDouble, TInt, TDouble};
// Number of operands that close() requires of each operator; -1: any number.
const int arities[] = {-1, 2, -1, -1, 2, -1, -1, -1, 2, 2, 2, 2, 2, 2, 3, 1, -1, -1, -1, 1, 2, 2, 2, -1, 2, 2, 1, 1, 1, 1,
    1, 1, 2, 1, 1, 1, 1, 3};
enum ErrorCode { Api, File, Model, Callback, License, SolverError, Internal };
enum State { Modeling, Running, Paused, Stopped };
enum Status { Inconsistent, Infeasible, Feasible, Optimal };
const char* const statusNames[] = {"Inconsistent", "Infeasible", "Feasible", "Optimal"};
enum CallbackType { PhaseStarted, PhaseEnded, Ticked };
const char* const stateNames[] = {"Modeling", "Running", "Paused", "Stopped"};
const char* const sourceFile = "localsolvernativejava.cpp";

// Global references to an IxteDex and to the Java object (callback) that goes with it.
struct Ref { jobject solver, obj; };
typedef void (*ExceptionFn)(JNIEnv*, Ref*, int, const std::string&, const std::string&, int);
typedef void (*CallbackFn)(JNIEnv*, Ref*, int);

struct Expr {
    int op;
    std::vector<int> operands;
    std::string name;
    bool isDouble = false;  // of a constant
    long long intValue = 0; // of an int constant
    double value = 0;       // of a double constant, of a decision, or as evaluated; NaN when undefined
};

struct Phase {
    int timeLimit = INT_MAX;
    long long iterationLimit = LLONG_MAX;
    int objective = -1; // -1: the last objective
    bool enabled = true;
};

struct Stats { long long runningTime = 0, iterations = 0, moves = 0, accepted = 0, improving = 0, rejected = 0,
    infeasible = 0; };

struct Solver {
    std::atomic<int> state{Modeling};
    std::vector<Expr> exprs;
    std::vector<int> constraints, objectives, directions;
    std::vector<double> bounds; // per objective, NaN when unset
    std::vector<int> order;     // evaluation order, set by close()
    int seed = 0, nbThreads = 1, annealingLevel = 1, verbosity = 1, timeBetweenDisplays = 1;
    std::string logFile;
    std::map<std::string, int> advanced;
    std::map<std::string, std::string> advancedStr;
    std::vector<Phase> phases;
    std::vector<Stats> stats; // per phase
    Stats total;
    std::atomic<bool> stopRequested{false};
    std::vector<std::pair<ExceptionFn, Ref*>> exceptionCallbacks;
    struct Registration {
        int type; CallbackFn fn; Ref* ref;
        bool operator==(const Registration& o) const { return type == o.type && fn == o.fn && ref == o.ref; }
    };
    std::vector<Registration> callbacks;
};

std::string licensePath, licenseContent;

// The JNI call in progress on this thread, for error reports.
thread_local JNIEnv* currentEnv;
thread_local const char* currentFunction;
struct Call {
    JNIEnv* env;
    const char* function;
    Call(JNIEnv* e, const char* f) : env(currentEnv), function(currentFunction) { currentEnv = e; currentFunction = f; }
    ~Call() { currentEnv = env; currentFunction = function; }
};
struct Raised {};

// Reports an error through the solver's exception callbacks, then leaves the native call.
[[noreturn]] void fail(Solver* s, int code, int line, const std::string& explanation) {
    std::string function = currentFunction;
    for (size_t p; (p = function.find("_1")) != std::string::npos;) function.erase(p + 1, 1);
    for (auto& callback : s->exceptionCallbacks) {
        callback.first(currentEnv, callback.second, code, function, explanation, line);
        if (currentEnv->ExceptionCheck()) break;
    }
    throw Raised();
}
#define FAIL(code, explanation) fail(s, code, __LINE__, explanation)

#define FN(ret, name, ...) extern "C" JNIEXPORT ret JNICALL Java_ixtedex_IxteDexJNI_##name(JNIEnv* env, jclass, \
    ##__VA_ARGS__) { Call call(env, #name); try {
#define SFN(ret, name, ...) FN(ret, name, jlong handle, ##__VA_ARGS__) Solver* s = (Solver*)handle;
#define END(ret) } catch (Raised&) {} return ret(); }

std::string str(JNIEnv* env, jobject builder) {
    jclass c = env->GetObjectClass(builder);
    jstring js = (jstring)env->CallObjectMethod(builder, env->GetMethodID(c, "toString", "()Ljava/lang/String;"));
    const char* chars = env->GetStringUTFChars(js, nullptr);
    std::string result(chars);
    env->ReleaseStringUTFChars(js, chars);
    return result;
}

void append(JNIEnv* env, jobject builder, const std::string& text) {
    jclass c = env->GetObjectClass(builder);
    env->CallObjectMethod(builder, env->GetMethodID(c, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;"),
        env->NewStringUTF(text.c_str()));
}

jobject enumValue(JNIEnv* env, const char* className, int ordinal) {
    jclass c = env->FindClass(className);
    std::string signature = std::string("()[L") + className + ";";
    auto values = (jobjectArray)env->CallStaticObjectMethod(c, env->GetStaticMethodID(c, "values", signature.c_str()));
    return env->GetObjectArrayElement(values, ordinal);
}

// Calls LSCallback.callback(IxteDex, LSCallbackType).
void javaCallback(JNIEnv* env, Ref* ref, int type) {
    env->PushLocalFrame(16);
    jmethodID m = env->GetMethodID(env->GetObjectClass(ref->obj), "callback",
        "(Lixtedex/IxteDex;Lixtedex/LSCallbackType;)V");
    env->CallVoidMethod(ref->obj, m, ref->solver, enumValue(env, "ixtedex/LSCallbackType", type));
    env->PopLocalFrame(nullptr);
}

// Calls LSExceptionCallback.callback(LSErrorCode, fileName, functionName, explanation, lineNumber).
void javaExceptionCallback(JNIEnv* env, Ref* ref, int code, const std::string& function,
        const std::string& explanation, int line) {
    env->PushLocalFrame(16);
    jmethodID m = env->GetMethodID(env->GetObjectClass(ref->obj), "callback",
        "(Lixtedex/LSErrorCode;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V");
    env->CallVoidMethod(ref->obj, m, enumValue(env, "ixtedex/LSErrorCode", code), env->NewStringUTF(sourceFile),
        env->NewStringUTF(function.c_str()), env->NewStringUTF(explanation.c_str()), (jint)line);
    env->PopLocalFrame(nullptr);
}

void checkNotRunning(Solver* s) {
    if (s->state == Running) FAIL(Api, "Cannot call this method while the solver is running");
}
void checkPausedOrStopped(Solver* s) {
    if (s->state != Paused && s->state != Stopped)
        FAIL(Api, std::string("Cannot call this method in state ") + stateNames[s->state] + ": it needs Paused or Stopped");
}
void checkModeling(Solver* s) {
    if (s->state != Modeling) FAIL(Api, "The model can be edited only in state Modeling: call open() first");
}
void checkIndex(Solver* s, int k, size_t size, const char* what) {
    if (k < 0 || (size_t)k >= size)
        FAIL(Api, std::string(what) + " index " + std::to_string(k) + " out of range [0, " + std::to_string(size) + ")");
}
void checkExpr(Solver* s, int k) { checkIndex(s, k, s->exprs.size(), "Expression"); }
void checkObjective(Solver* s, int k) { checkIndex(s, k, s->objectives.size(), "Objective"); }

bool isDecision(const Expr& e) { return e.op == Bool || e.op == Float; }
std::vector<int> decisions(const Solver* s) {
    std::vector<int> result;
    for (size_t i = 0; i < s->exprs.size(); i++) if (isDecision(s->exprs[i])) result.push_back(i);
    return result;
}

Type typeOf(const Solver* s, int i, std::vector<int>& memo) {
    if (memo[i] >= 0) return memo[i] == TNumeric ? TInt : (Type)memo[i];
    memo[i] = TNumeric; // while visiting: an expression met again (a cycle) counts as int
    const Expr& e = s->exprs[i];
    Type t = e.op == Const ? (e.isDouble ? TDouble : TInt) : opTypes[e.op];
    if (t == TNumeric) {
        t = TInt;
        for (int o : e.operands) {
            Type u = typeOf(s, o, memo);
            if (u == TArray) for (int a : s->exprs[o].operands) if (typeOf(s, a, memo) == TDouble) u = TDouble;
            if (u == TDouble) t = TDouble;
        }
    }
    return (Type)(memo[i] = t);
}
Type typeOf(const Solver* s, int i) {
    std::vector<int> memo(s->exprs.size(), -1);
    return typeOf(s, i, memo);
}

std::string num(double v) {
    if (std::isnan(v)) return "undefined";
    char buffer[32];
    snprintf(buffer, sizeof buffer, "%.15g", v);
    return buffer;
}
std::string label(const Solver* s, int i) {
    return s->exprs[i].name.empty() ? "e" + std::to_string(i) : s->exprs[i].name;
}
std::string exprString(const Solver* s, int i) {
    const Expr& e = s->exprs[i];
    std::string text = label(s, i) + " = " + opNames[e.op] + "(";
    if (e.op == Const) text += e.isDouble ? num(e.value) : std::to_string(e.intValue);
    for (size_t k = 0; k < e.operands.size(); k++) text += (k ? ", " : "") + label(s, e.operands[k]);
    return text + ")";
}
std::string valueString(const Solver* s, int i) {
    const Expr& e = s->exprs[i];
    return e.op == Const && !e.isDouble ? std::to_string(e.intValue) : num(e.value);
}
size_t nbOperands(const Solver* s) {
    size_t operands = 0;
    for (auto& e : s->exprs) operands += e.operands.size();
    return operands;
}
std::string modelString(const Solver* s) {
    return "LSModel: " + std::to_string(s->exprs.size()) + " expressions, " + std::to_string(decisions(s).size())
        + " decisions, " + std::to_string(s->constraints.size()) + " constraints, "
        + std::to_string(s->objectives.size()) + " objectives, " + std::to_string(nbOperands(s)) + " operands, "
        + (s->state == Modeling ? "open" : "closed");
}

// The value of an expression from the current values of its operands; NaN when undefined.
double evaluate(const Solver* s, const Expr& e) {
    auto v = [&](size_t k) { return s->exprs[e.operands[k]].value; };
    auto elements = [&](size_t k) -> const std::vector<int>& { return s->exprs[e.operands[k]].operands; };
    size_t n = e.operands.size();
    const double undefined = NAN;
    if (e.op != If && e.op != Array && e.op != At && e.op != Scalar && e.op != Piecewise)
        for (size_t k = 0; k < n; k++) if (std::isnan(v(k))) return undefined;
    double r;
    switch (e.op) {
    case Bool: case Float: return e.value;
    case Const: return e.isDouble ? e.value : (double)e.intValue;
    case Sum: r = 0; for (size_t k = 0; k < n; k++) r += v(k); return r;
    case Prod: r = 1; for (size_t k = 0; k < n; k++) r *= v(k); return r;
    case Max: r = -INFINITY; for (size_t k = 0; k < n; k++) r = std::max(r, v(k)); return r;
    case Min: r = INFINITY; for (size_t k = 0; k < n; k++) r = std::min(r, v(k)); return r;
    case And: r = 1; for (size_t k = 0; k < n; k++) r = r && v(k) != 0; return r;
    case Or: r = 0; for (size_t k = 0; k < n; k++) r = r || v(k) != 0; return r;
    case Xor: r = 0; for (size_t k = 0; k < n; k++) r = (r != 0) != (v(k) != 0); return r;
    case Sub: return v(0) - v(1);
    case Eq: return v(0) == v(1);
    case Neq: return v(0) != v(1);
    case Geq: return v(0) >= v(1);
    case Leq: return v(0) <= v(1);
    case Gt: return v(0) > v(1);
    case Lt: return v(0) < v(1);
    case If: return std::isnan(v(0)) ? undefined : v(0) != 0 ? v(1) : v(2);
    case Not: return v(0) == 0;
    case Abs: return std::fabs(v(0));
    case Dist: return std::fabs(v(0) - v(1));
    case Div: return v(1) == 0 ? undefined : v(0) / v(1);
    case Mod: return v(1) == 0 ? undefined : (double)(std::llround(v(0)) % std::llround(v(1)));
    case Array: return undefined;
    case At: {
        double index = v(1);
        if (std::isnan(index) || index < 0 || index >= elements(0).size()) return undefined;
        return s->exprs[elements(0)[(size_t)index]].value;
    }
    case Scalar:
        r = 0;
        for (size_t k = 0; k < elements(0).size(); k++)
            r += s->exprs[elements(0)[k]].value * s->exprs[elements(1)[k]].value;
        return r;
    case Ceil: return std::ceil(v(0));
    case Floor: return std::floor(v(0));
    case Round: return std::round(v(0));
    case Sqrt: return v(0) < 0 ? undefined : std::sqrt(v(0));
    case Log: return v(0) < 0 ? undefined : std::log(v(0));
    case Exp: return std::exp(v(0));
    case Pow: return std::pow(v(0), v(1));
    case Cos: return std::cos(v(0));
    case Sin: return std::sin(v(0));
    case Tan: return std::tan(v(0));
    case Int: return std::trunc(v(0));
    case Piecewise: {
        auto& xs = elements(0);
        auto& ys = elements(1);
        double x = v(2);
        auto at = [&](const std::vector<int>& a, size_t k) { return s->exprs[a[k]].value; };
        if (std::isnan(x) || xs.empty() || x < at(xs, 0) || x > at(xs, xs.size() - 1)) return undefined;
        size_t k = 0;
        while (k + 2 < xs.size() && x > at(xs, k + 1)) k++;
        if (xs.size() == 1 || at(xs, k + 1) == at(xs, k)) return at(ys, k);
        return at(ys, k) + (x - at(xs, k)) * (at(ys, k + 1) - at(ys, k)) / (at(xs, k + 1) - at(xs, k));
    }
    }
    return undefined;
}

void evaluateAll(Solver* s) {
    for (int i : s->order) s->exprs[i].value = evaluate(s, s->exprs[i]);
}

// The lower (k = 0) or upper (k = 1) bound of a decision.
double bound(const Solver* s, const Expr& d, int k) {
    return d.op == Bool ? k : evaluate(s, s->exprs[d.operands[k]]);
}

// A decision's start value: 0 for a Bool, the bound nearest 0 for a Float.
double startValue(const Solver* s, const Expr& e) {
    double lower = bound(s, e, 0), upper = bound(s, e, 1);
    return lower > 0 ? lower : upper < 0 ? upper : 0;
}

void clearSolution(Solver* s) {
    for (auto& e : s->exprs) if (isDecision(e)) e.value = startValue(s, e);
    evaluateAll(s);
}

// Checks the operands of each expression and that none depends on itself, and sets the evaluation order.
void checkModel(Solver* s) {
    auto bad = [&](int i, const std::string& why) {
        FAIL(Model, "Invalid expression " + exprString(s, i) + ": " + why);
    };
    auto isArray = [&](int o) { return s->exprs[o].op == Array; };
    auto isConst = [&](int o) { return s->exprs[o].op == Const; };
    auto size = [&](int o) { return s->exprs[o].operands.size(); };
    for (size_t i = 0; i < s->exprs.size(); i++) {
        const Expr& e = s->exprs[i];
        const std::vector<int>& o = e.operands;
        if (arities[e.op] >= 0 && o.size() != (size_t)arities[e.op])
            bad(i, std::string(opNames[e.op]) + " needs " + std::to_string(arities[e.op]) + " operands");
        if (e.op == Float && !(isConst(o[0]) && isConst(o[1])))
            bad(i, "Float needs two constant bounds");
        if (e.op == Float && bound(s, e, 0) > bound(s, e, 1))
            bad(i, "the lower bound of a Float is above its upper bound");
        if (e.op == At && !(isArray(o[0]) && typeOf(s, o[1]) <= TInt))
            bad(i, "At needs an array and an int");
        if (e.op == Scalar && !(isArray(o[0]) && isArray(o[1]) && size(o[0]) == size(o[1])))
            bad(i, "Scalar needs two arrays of one length");
        if (e.op == Piecewise) {
            bool ok = isArray(o[0]) && isArray(o[1]) && size(o[0]) == size(o[1]);
            for (int k = 0; ok && k < 2; k++) for (int a : s->exprs[o[k]].operands) ok = ok && isConst(a);
            if (!ok) bad(i, "Piecewise needs two arrays of constants of one length, then a value");
        }
    }
    std::vector<int> color(s->exprs.size(), 0);
    std::vector<int> order;
    std::function<void(int)> visit = [&](int i) {
        if (color[i] == 1) bad(i, "it depends on itself");
        if (color[i] == 2) return;
        color[i] = 1;
        for (int o : s->exprs[i].operands) visit(o);
        color[i] = 2;
        order.push_back(i);
    };
    for (size_t i = 0; i < s->exprs.size(); i++) visit(i);
    s->order = order;
}

int addExpr(Solver* s, int op) {
    checkModeling(s);
    s->exprs.push_back(Expr{op});
    return s->exprs.size() - 1;
}

// Search

bool violated(const Solver* s, int c) { return std::isnan(s->exprs[c].value) || s->exprs[c].value == 0; }
int nbViolated(const Solver* s) {
    return std::count_if(s->constraints.begin(), s->constraints.end(), [&](int c) { return violated(s, c); });
}
bool boundReached(const Solver* s, int j) {
    double v = s->exprs[s->objectives[j]].value, bound = s->bounds[j];
    if (std::isnan(v) || std::isnan(bound)) return false;
    return s->directions[j] == 0 ? v <= bound : v >= bound;
}
bool dependsOnDecision(const Solver* s, int i, std::vector<bool>& seen) {
    if (seen[i]) return false;
    seen[i] = true;
    if (isDecision(s->exprs[i])) return true;
    for (int o : s->exprs[i].operands) if (dependsOnDecision(s, o, seen)) return true;
    return false;
}
int status(const Solver* s) {
    bool feasible = true;
    for (int c : s->constraints) {
        if (!violated(s, c)) continue;
        std::vector<bool> seen(s->exprs.size());
        if (!dependsOnDecision(s, c, seen)) return Inconsistent;
        feasible = false;
    }
    if (!feasible) return Infeasible;
    for (size_t j = 0; j < s->objectives.size(); j++) if (!boundReached(s, j)) return Feasible;
    return Optimal;
}

// Compares solutions: violated constraints first, then objectives 0 up to upTo, each in its direction; lower is better.
std::vector<double> score(const Solver* s, int upTo) {
    std::vector<double> key{(double)nbViolated(s)};
    for (int j = 0; j <= upTo; j++) {
        double v = s->exprs[s->objectives[j]].value;
        key.push_back(std::isnan(v) ? INFINITY : s->directions[j] == 0 ? v : -v);
    }
    return key;
}

std::vector<double> decisionValues(const Solver* s, const std::vector<int>& decisions) {
    std::vector<double> values;
    for (int d : decisions) values.push_back(s->exprs[d].value);
    return values;
}
void setDecisionValues(Solver* s, const std::vector<int>& decisions, const std::vector<double>& values) {
    for (size_t k = 0; k < decisions.size(); k++) s->exprs[decisions[k]].value = values[k];
    evaluateAll(s);
}

// The last objective that a phase optimizes: the one set while it stands, else the last one.
int phaseObjective(const Solver* s, const Phase& phase) {
    int last = (int)s->objectives.size() - 1;
    return phase.objective < 0 || phase.objective > last ? last : phase.objective;
}
std::string phaseString(const Solver* s, int k) {
    const Phase& p = s->phases[k];
    return "LSPhase " + std::to_string(k) + ": time limit " + std::to_string(p.timeLimit) + " s, iteration limit "
        + std::to_string(p.iterationLimit) + ", optimized objective " + std::to_string(phaseObjective(s, p))
        + (p.enabled ? ", enabled" : ", disabled");
}

double percent(long long count, long long moves) { return moves ? 100.0 * count / moves : 0; }
std::string statsString(const Stats& st) {
    auto part = [&](long long count, const char* what) {
        char share[32];
        snprintf(share, sizeof share, " (%.2f%%)", percent(count, st.moves));
        return ", " + std::to_string(count) + " " + what + share;
    };
    return "time " + std::to_string(st.runningTime) + " s, " + std::to_string(st.iterations) + " iterations, "
        + std::to_string(st.moves) + " moves" + part(st.accepted, "accepted") + part(st.improving, "improving")
        + part(st.rejected, "rejected") + part(st.infeasible, "infeasible");
}

typedef std::chrono::steady_clock Clock;
double since(Clock::time_point t) { return std::chrono::duration<double>(Clock::now() - t).count(); }

void printJava(JNIEnv* env, const std::string& text) {
    env->PushLocalFrame(8);
    jclass system = env->FindClass("java/lang/System");
    jobject out = env->GetStaticObjectField(system, env->GetStaticFieldID(system, "out", "Ljava/io/PrintStream;"));
    env->CallVoidMethod(out, env->GetMethodID(env->GetObjectClass(out), "println", "(Ljava/lang/String;)V"),
        env->NewStringUTF(text.c_str()));
    env->PopLocalFrame(nullptr);
}

class Search {
    Solver* s;
    FILE* log = nullptr;
    std::mt19937_64 random;
    std::vector<int> decisions;
    Clock::time_point start = Clock::now(), lastTick = start, phaseStart;
    std::vector<double> bestObjectives;
    Stats finished; // the counts of the finished phases
    int running = -1; // the running phase

    // Brings the total (finished phases and the running one) and the running times up to now.
    void update() {
        s->total = finished;
        if (running >= 0) {
            Stats& st = s->stats[running];
            st.runningTime = (long long)since(phaseStart);
            s->total.iterations += st.iterations;
            s->total.moves += st.moves;
            s->total.accepted += st.accepted;
            s->total.improving += st.improving;
            s->total.rejected += st.rejected;
            s->total.infeasible += st.infeasible;
        }
        s->total.runningTime = (long long)since(start);
    }

    void display(const std::string& text) {
        if (s->verbosity < 1) return;
        printJava(currentEnv, text);
        if (log) fprintf(log, "%s\n", text.c_str());
    }
    // Runs the registrations of one type, the solver Paused meanwhile; a Java exception ends the search.
    void callbacks(int type) {
        update();
        s->state = Paused;
        auto registrations = s->callbacks; // a callback may add or remove registrations: the removed ones are skipped
        for (auto& r : registrations) {
            if (r.type != type || std::find(s->callbacks.begin(), s->callbacks.end(), r) == s->callbacks.end()) continue;
            r.fn(currentEnv, r.ref, type);
            if (currentEnv->ExceptionCheck()) throw Raised();
        }
        s->state = Running;
    }
    void keepObjectives() {
        bestObjectives.clear();
        for (int o : s->objectives) bestObjectives.push_back(s->exprs[o].value);
    }
    bool done(int upTo) {
        if (nbViolated(s) > 0) return false;
        for (int j = 0; j <= upTo; j++) if (!boundReached(s, j)) return false;
        return true;
    }
    void tick() {
        lastTick = Clock::now();
        update();
        std::string text = std::to_string(s->total.runningTime) + " s: " + std::to_string(s->total.iterations)
            + " iterations, objectives";
        for (double v : bestObjectives) text += " " + num(v);
        display(text);
        callbacks(Ticked);
    }
    void move() {
        int count = decisions.size() > 1 ? 1 + random() % 2 : 1;
        for (int c = 0; c < count; c++) {
            Expr& d = s->exprs[decisions[random() % decisions.size()]];
            if (d.op == Bool) {
                d.value = 1 - d.value;
            } else {
                d.value = std::uniform_real_distribution<double>(bound(s, d, 0), bound(s, d, 1))(random);
            }
        }
        evaluateAll(s);
    }
    void phase(int p) {
        const Phase& phase = s->phases[p];
        Stats& st = s->stats[p];
        int upTo = phaseObjective(s, phase);
        running = p;
        phaseStart = Clock::now();
        callbacks(PhaseStarted);
        std::vector<double> startValues = decisionValues(s, decisions), best = startValues;
        std::vector<double> current = score(s, upTo), bestScore = current;
        keepObjectives();
        bool finished = done(upTo);
        long long withoutImprovement = 0;
        std::vector<double> values; // every expression's value before the move, to undo it
        while (!finished && !decisions.empty() && st.iterations < phase.iterationLimit
                && since(phaseStart) < phase.timeLimit && !s->stopRequested) {
            values.clear();
            for (auto& e : s->exprs) values.push_back(e.value);
            move();
            std::vector<double> next = score(s, upTo);
            st.iterations++;
            st.moves++;
            if (next[0] > 0) st.infeasible++;
            if (next <= current) {
                st.accepted++;
                withoutImprovement = next < current ? 0 : withoutImprovement + 1;
                if (next < current) st.improving++;
                current = next;
                if (next < bestScore) {
                    bestScore = next;
                    best = decisionValues(s, decisions);
                    keepObjectives();
                    finished = done(upTo);
                }
            } else {
                st.rejected++;
                withoutImprovement++;
                for (size_t i = 0; i < values.size(); i++) s->exprs[i].value = values[i];
            }
            if (withoutImprovement >= 1000) {
                setDecisionValues(s, decisions, startValues);
                current = score(s, upTo);
                withoutImprovement = 0;
            }
            if (since(lastTick) >= s->timeBetweenDisplays) {
                tick();
                current = score(s, upTo); // a callback may have set values
            }
        }
        setDecisionValues(s, decisions, best);
        callbacks(PhaseEnded);
    }

public:
    explicit Search(Solver* solver) : s(solver), random(solver->seed), decisions(::decisions(solver)) {}
    ~Search() { if (log) fclose(log); }

    void run() {
        if (s->verbosity >= 1 && !s->logFile.empty() && !(log = fopen(s->logFile.c_str(), "a")))
            FAIL(File, "Cannot open the log file '" + s->logFile + "'");
        s->stats.assign(s->phases.size(), Stats());
        s->total = Stats();
        s->stopRequested = false;
        s->state = Running;
        display("Model: " + std::to_string(s->exprs.size()) + " expressions, " + std::to_string(decisions.size())
            + " decisions, " + std::to_string(s->constraints.size()) + " constraints, "
            + std::to_string(s->objectives.size()) + " objectives; " + std::to_string(s->phases.size()) + " phases");
        keepObjectives();
        for (size_t p = 0; p < s->phases.size() && !s->stopRequested; p++) {
            if (!s->phases[p].enabled) continue;
            phase(p);
            finished = s->total; // brought up to date for PhaseEnded
            running = -1;
        }
        update();
        display(std::string("Status ") + statusNames[status(s)] + ", " + statsString(s->total));
        s->state = Stopped;
    }
};

std::string paramString(const Solver* s) {
    std::string text = "LSParam: seed " + std::to_string(s->seed) + ", nbThreads " + std::to_string(s->nbThreads)
        + ", annealingLevel " + std::to_string(s->annealingLevel) + ", verbosity " + std::to_string(s->verbosity)
        + ", timeBetweenDisplays " + std::to_string(s->timeBetweenDisplays) + ", logFile '" + s->logFile + "'";
    for (size_t k = 0; k < s->bounds.size(); k++)
        if (!std::isnan(s->bounds[k])) text += ", objectiveBound " + std::to_string(k) + " " + num(s->bounds[k]);
    for (auto& p : s->advanced) text += ", " + p.first + " " + std::to_string(p.second);
    for (auto& p : s->advancedStr) text += ", " + p.first + " '" + p.second + "'";
    return text;
}

// Build date as yyyymmdd, from the compiler's __DATE__ ("Mmm dd yyyy").
int buildDate() {
    const char* date = __DATE__;
    int month = (int)(std::string("JanFebMarAprMayJunJulAugSepOctNovDec").find(std::string(date, 3)) / 3) + 1;
    return atoi(date + 7) * 10000 + month * 100 + atoi(date + 4);
}

} // namespace

// References and callbacks

FN(jlong, create_1java_1native_1ref, jobject solver, jobject obj)
    return (jlong) new Ref{env->NewGlobalRef(solver), env->NewGlobalRef(obj)};
END(jlong)

FN(void, delete_1java_1native_1ref, jlong handle)
    Ref* ref = (Ref*)handle;
    if (!ref) return;
    env->DeleteGlobalRef(ref->solver);
    env->DeleteGlobalRef(ref->obj);
    delete ref;
END(void)

FN(jlong, get_1java_1native_1callback)
    return (jlong)&javaCallback;
END(jlong)

FN(jlong, get_1java_1native_1exception_1callback)
    return (jlong)&javaExceptionCallback;
END(jlong)

FN(jlong, create_1solver_1fail_1safe, jlong exceptionFn, jlong ref)
    try {
        return (jlong) new Solver();
    } catch (std::exception& e) {
        ((ExceptionFn)exceptionFn)(env, (Ref*)ref, Internal, "create_solver_fail_safe", e.what(), __LINE__);
    }
END(jlong)

SFN(void, delete_1solver)
    delete s;
END(void)

SFN(void, add_1exception_1callback, jlong fn, jlong ref)
    s->exceptionCallbacks.push_back({(ExceptionFn)fn, (Ref*)ref});
END(void)

SFN(jboolean, remove_1exception_1callback_12, jlong fn, jlong ref)
    auto& list = s->exceptionCallbacks;
    auto it = std::find(list.begin(), list.end(), std::make_pair((ExceptionFn)fn, (Ref*)ref));
    if (it == list.end()) return false;
    list.erase(it);
    return true;
END(jboolean)

SFN(void, add_1callback, jint type, jlong fn, jlong ref)
    s->callbacks.push_back({type, (CallbackFn)fn, (Ref*)ref});
END(void)

SFN(jboolean, remove_1callback_12, jint type, jlong fn, jlong ref)
    auto& list = s->callbacks;
    auto it = std::find(list.begin(), list.end(), Solver::Registration{type, (CallbackFn)fn, (Ref*)ref});
    if (it == list.end()) return false;
    list.erase(it);
    return true;
END(jboolean)

// Solver

SFN(jint, get_1state)
    return s->state;
END(jint)

SFN(jboolean, check_1paused_1or_1stopped)
    checkPausedOrStopped(s);
    return true;
END(jboolean)

SFN(jboolean, check_1not_1running)
    checkNotRunning(s);
    return true;
END(jboolean)

SFN(void, solver_1to_1string, jobject output)
    append(env, output, std::string("IxteDex: state ") + stateNames[s->state] + ", " + modelString(s));
END(void)

SFN(void, solver_1info, jobject output)
    std::string text = std::string("IxteDex: state ") + stateNames[s->state] + "\n" + modelString(s) + "\n";
    for (size_t i = 0; i < s->exprs.size(); i++) text += "  " + exprString(s, i) + "\n";
    append(env, output, text);
END(void)

// Model

SFN(jint, create_1int_1constant, jlong value)
    int i = addExpr(s, Const);
    s->exprs[i].intValue = value;
    return i;
END(jint)

SFN(jint, create_1double_1constant, jdouble value)
    int i = addExpr(s, Const);
    s->exprs[i].isDouble = true;
    s->exprs[i].value = value;
    return i;
END(jint)

SFN(jint, create_1expression, jint op)
    if (op < 0 || op > Piecewise) FAIL(Api, "Unknown operator " + std::to_string(op));
    return addExpr(s, op);
END(jint)

SFN(jint, nb_1expressions)
    return s->exprs.size();
END(jint)

SFN(jint, nb_1decisions)
    return decisions(s).size();
END(jint)

SFN(jint, get_1decision, jint k)
    std::vector<int> list = decisions(s);
    checkIndex(s, k, list.size(), "Decision");
    return list[k];
END(jint)

SFN(jint, get_1expression_1with_1name, jobject name)
    std::string wanted = str(env, name);
    for (size_t i = 0; i < s->exprs.size(); i++) if (s->exprs[i].name == wanted) return i;
    FAIL(Api, "No expression is named '" + wanted + "'");
END(jint)

SFN(void, add_1constraint, jint expr)
    checkModeling(s);
    checkExpr(s, expr);
    s->constraints.push_back(expr);
END(void)

SFN(void, remove_1constraint, jint k)
    checkModeling(s);
    checkIndex(s, k, s->constraints.size(), "Constraint");
    s->constraints.erase(s->constraints.begin() + k);
END(void)

SFN(void, remove_1constraint_1with_1expr, jint expr)
    checkModeling(s);
    checkExpr(s, expr);
    auto it = std::find(s->constraints.begin(), s->constraints.end(), expr);
    if (it == s->constraints.end()) FAIL(Api, "Expression " + label(s, expr) + " is not a constraint");
    s->constraints.erase(it);
END(void)

SFN(jint, nb_1constraints)
    return s->constraints.size();
END(jint)

SFN(jint, get_1constraint, jint k)
    checkIndex(s, k, s->constraints.size(), "Constraint");
    return s->constraints[k];
END(jint)

SFN(void, add_1objective, jint expr, jint direction)
    checkModeling(s);
    checkExpr(s, expr);
    s->objectives.push_back(expr);
    s->directions.push_back(direction);
    s->bounds.push_back(NAN);
END(void)

SFN(void, remove_1objective, jint k)
    checkModeling(s);
    checkObjective(s, k);
    s->objectives.erase(s->objectives.begin() + k);
    s->directions.erase(s->directions.begin() + k);
    s->bounds.erase(s->bounds.begin() + k);
END(void)

SFN(jint, nb_1objectives)
    return s->objectives.size();
END(jint)

SFN(jint, get_1objective, jint k)
    checkObjective(s, k);
    return s->objectives[k];
END(jint)

SFN(jint, get_1objective_1direction, jint k)
    checkObjective(s, k);
    return s->directions[k];
END(jint)

SFN(jint, nb_1operands)
    return nbOperands(s);
END(jint)

SFN(void, close)
    checkModeling(s);
    checkModel(s);
    clearSolution(s);
    s->state = Stopped;
END(void)

SFN(void, open)
    if (s->state == Running || s->state == Paused) FAIL(Api, "Cannot open the model during the search");
    s->state = Modeling;
END(void)

SFN(jboolean, is_1closed)
    return s->state != Modeling;
END(jboolean)

SFN(void, model_1to_1string, jobject output)
    append(env, output, modelString(s));
END(void)

// Expressions

#define EXPR_QUERY(name, type, expression) SFN(type, name, jint k) checkExpr(s, k); return expression; END(type)
EXPR_QUERY(expr_1check_1index, jboolean, true)
EXPR_QUERY(expr_1is_1named, jboolean, !s->exprs[k].name.empty())

SFN(void, expr_1get_1name, jint k, jobject output)
    checkExpr(s, k);
    append(env, output, s->exprs[k].name);
END(void)

SFN(void, expr_1set_1name, jint k, jobject name)
    checkModeling(s);
    checkExpr(s, k);
    std::string wanted = str(env, name);
    for (size_t i = 0; i < s->exprs.size(); i++)
        if (s->exprs[i].name == wanted && (int)i != k) FAIL(Api, "The name '" + wanted + "' is already taken");
    s->exprs[k].name = wanted;
END(void)

SFN(void, expr_1info, jint k, jobject output)
    checkExpr(s, k);
    Type t = typeOf(s, k);
    std::string text = exprString(s, k) + " : " + typeNames[t];
    if (s->state != Modeling && t != TArray) text += ", value " + valueString(s, k);
    append(env, output, text);
END(void)

SFN(void, expr_1to_1string, jint k, jobject output)
    checkExpr(s, k);
    append(env, output, exprString(s, k));
END(void)

EXPR_QUERY(expr_1nb_1operands, jint, s->exprs[k].operands.size())

SFN(void, expr_1set_1operand, jint k, jint i, jint value)
    checkModeling(s);
    checkExpr(s, k);
    checkIndex(s, i, s->exprs[k].operands.size(), "Operand");
    checkExpr(s, value);
    s->exprs[k].operands[i] = value;
END(void)

SFN(void, expr_1add_1operand, jint k, jint value)
    checkModeling(s);
    checkExpr(s, k);
    checkExpr(s, value);
    if (s->exprs[k].op == Const) FAIL(Api, "A constant has no operands");
    s->exprs[k].operands.push_back(value);
END(void)

SFN(jint, expr_1get_1operand, jint k, jint i)
    checkExpr(s, k);
    checkIndex(s, i, s->exprs[k].operands.size(), "Operand");
    return s->exprs[k].operands[i];
END(jint)

EXPR_QUERY(expr_1is_1array, jboolean, typeOf(s, k) == TArray)
EXPR_QUERY(expr_1is_1bool, jboolean, typeOf(s, k) == TBool)
EXPR_QUERY(expr_1is_1int, jboolean, typeOf(s, k) <= TInt)
EXPR_QUERY(expr_1is_1double, jboolean, typeOf(s, k) == TDouble)
EXPR_QUERY(expr_1is_1objective, jboolean, std::count(s->objectives.begin(), s->objectives.end(), k) > 0)
EXPR_QUERY(expr_1is_1constraint, jboolean, std::count(s->constraints.begin(), s->constraints.end(), k) > 0)
EXPR_QUERY(expr_1is_1decision, jboolean, isDecision(s->exprs[k]))
EXPR_QUERY(expr_1is_1constant, jboolean, s->exprs[k].op == Const)
EXPR_QUERY(expr_1get_1operator, jint, s->exprs[k].op)

// Parameters

#define INT_PARAM(getter, setter, field) \
    SFN(void, setter, jint value) checkNotRunning(s); s->field = value; END(void) \
    SFN(jint, getter) checkNotRunning(s); return s->field; END(jint)
INT_PARAM(get_1seed, set_1seed, seed)
INT_PARAM(get_1nb_1threads, set_1nb_1threads, nbThreads)
INT_PARAM(get_1annealing_1level, set_1annealing_1level, annealingLevel)
INT_PARAM(get_1verbosity, set_1verbosity, verbosity)
INT_PARAM(get_1time_1between_1displays, set_1time_1between_1displays, timeBetweenDisplays)

SFN(void, set_1log_1file, jobject path)
    checkNotRunning(s);
    s->logFile = str(env, path);
END(void)

SFN(void, get_1log_1file, jobject output)
    checkNotRunning(s);
    append(env, output, s->logFile);
END(void)

SFN(jint, get_1advanced_1param, jobject key, jint defaultValue)
    checkNotRunning(s);
    auto it = s->advanced.find(str(env, key));
    return it == s->advanced.end() ? defaultValue : it->second;
END(jint)

SFN(void, set_1advanced_1param, jobject key, jint value)
    checkNotRunning(s);
    s->advanced[str(env, key)] = value;
END(void)

SFN(void, get_1advanced_1str_1param, jobject key, jobject defaultValue, jobject output)
    checkNotRunning(s);
    auto it = s->advancedStr.find(str(env, key));
    append(env, output, it == s->advancedStr.end() ? str(env, defaultValue) : it->second);
END(void)

SFN(void, set_1advanced_1str_1param, jobject key, jobject value)
    checkNotRunning(s);
    s->advancedStr[str(env, key)] = str(env, value);
END(void)

SFN(void, set_1int_1objective_1bound, jint k, jlong bound)
    checkNotRunning(s);
    checkObjective(s, k);
    s->bounds[k] = bound;
END(void)

SFN(void, set_1double_1objective_1bound, jint k, jdouble bound)
    checkNotRunning(s);
    checkObjective(s, k);
    s->bounds[k] = bound;
END(void)

SFN(jlong, get_1int_1objective_1bound, jint k)
    checkNotRunning(s);
    checkObjective(s, k);
    if (std::isnan(s->bounds[k])) return s->directions[k] == 0 ? LLONG_MIN : LLONG_MAX;
    return std::llround(s->bounds[k]);
END(jlong)

SFN(jdouble, get_1double_1objective_1bound, jint k)
    checkNotRunning(s);
    checkObjective(s, k);
    if (std::isnan(s->bounds[k])) return s->directions[k] == 0 ? -INFINITY : INFINITY;
    return s->bounds[k];
END(jdouble)

SFN(void, param_1to_1string, jobject output)
    append(env, output, paramString(s));
END(void)

// Version and licence

FN(jint, major_1version) return 1; END(jint)
FN(jint, minor_1version) return 0; END(jint)
FN(jint, build_1date) return buildDate(); END(jint)
FN(jint, version_1code) return 100; END(jint)

FN(void, version, jobject output)
    append(env, output, "1.0." + std::to_string(buildDate()));
END(void)

FN(void, platform, jobject output)
#if defined(__aarch64__) || defined(__arm__)
    append(env, output, sizeof(void*) == 8 ? "Linux64 Arm" : "Linux32 Arm");
#else
    append(env, output, sizeof(void*) == 8 ? "Linux64 x86" : "Linux32 x86");
#endif
END(void)

FN(void, copyright, jobject output)
    append(env, output, "Copyright (C) ixtedex. localsolvernativejava stand-in, written for this project");
END(void)

FN(void, info, jobject output)
    append(env, output, "ixtedex 1.0 (localsolvernativejava stand-in, built " + std::to_string(buildDate()) + ")");
END(void)

FN(void, license_1path, jobject output) append(env, output, licensePath); END(void)
FN(void, set_1license_1path, jobject path) licensePath = str(env, path); END(void)
FN(void, license_1content, jobject output) append(env, output, licenseContent); END(void)
FN(void, set_1license_1content, jobject content) licenseContent = str(env, content); END(void)

// Phases

SFN(jint, add_1phase)
    if (s->state != Stopped)
        FAIL(Api, std::string("A phase can be added only in state Stopped; it is ") + stateNames[s->state]);
    s->phases.push_back(Phase());
    s->stats.push_back(Stats());
    return s->phases.size() - 1;
END(jint)

SFN(jint, nb_1phases)
    return s->phases.size();
END(jint)

SFN(jboolean, phase_1check_1index, jint k)
    checkIndex(s, k, s->phases.size(), "Phase");
    return true;
END(jboolean)

#define PHASE_PARAM(getter, setter, type, field) \
    SFN(void, setter, jint k, type value) checkIndex(s, k, s->phases.size(), "Phase"); s->phases[k].field = value; \
    END(void) \
    SFN(type, getter, jint k) checkIndex(s, k, s->phases.size(), "Phase"); return s->phases[k].field; END(type)
PHASE_PARAM(phase_1get_1time_1limit, phase_1set_1time_1limit, jint, timeLimit)
PHASE_PARAM(phase_1get_1iteration_1limit, phase_1set_1iteration_1limit, jlong, iterationLimit)
PHASE_PARAM(phase_1is_1enabled, phase_1set_1enabled, jboolean, enabled)

SFN(void, phase_1set_1optimized_1objective, jint k, jint objective)
    checkIndex(s, k, s->phases.size(), "Phase");
    checkObjective(s, objective);
    s->phases[k].objective = objective;
END(void)

SFN(jint, phase_1get_1optimized_1objective, jint k)
    checkIndex(s, k, s->phases.size(), "Phase");
    return phaseObjective(s, s->phases[k]);
END(jint)

SFN(void, phase_1to_1string, jint k, jobject output)
    checkIndex(s, k, s->phases.size(), "Phase");
    append(env, output, phaseString(s, k));
END(void)

// Search

SFN(void, solve)
    if (s->state != Stopped)
        FAIL(Api, std::string("solve() needs a closed model in state Stopped; it is ") + stateNames[s->state]);
    if (s->phases.empty()) FAIL(Api, "solve() needs at least one phase: call createPhase() first");
    try {
        Search(s).run();
    } catch (Raised&) {
        s->state = Stopped;
        throw;
    }
END(void)

SFN(void, stop)
    if (s->state == Running || s->state == Paused) s->stopRequested = true;
END(void)

// Solution

SFN(jlong, expr_1get_1int_1value, jint k)
    checkExpr(s, k);
    checkPausedOrStopped(s);
    Type t = typeOf(s, k);
    if (t > TInt) FAIL(Api, "Expression " + label(s, k) + " is " + typeNames[t] + ", not int");
    const Expr& e = s->exprs[k];
    return e.op == Const ? e.intValue : std::isnan(e.value) ? 0 : std::llround(e.value);
END(jlong)

SFN(jdouble, expr_1get_1double_1value, jint k)
    checkExpr(s, k);
    checkPausedOrStopped(s);
    Type t = typeOf(s, k);
    if (t != TDouble) FAIL(Api, "Expression " + label(s, k) + " is " + typeNames[t] + ", not double");
    return s->exprs[k].value;
END(jdouble)

namespace {
// Sets a constant (in state Modeling) or a decision of the current solution (in states Paused and Stopped).
void setValue(Solver* s, int k, bool isInt, long long intValue, double value) {
    checkExpr(s, k);
    Expr& e = s->exprs[k];
    if (e.op == Const) {
        checkModeling(s);
        if (e.isDouble) e.value = value;
        else if (isInt) e.intValue = intValue;
        else FAIL(Api, "Constant " + label(s, k) + " is int: set it with an int value");
        return;
    }
    if (!isDecision(e)) FAIL(Api, "Only a constant or a decision takes a value; " + label(s, k) + " is " + opNames[e.op]);
    checkPausedOrStopped(s);
    if (!(value >= bound(s, e, 0) && value <= bound(s, e, 1)) || (e.op == Bool && value != 0 && value != 1))
        FAIL(Api, num(value) + " is outside the domain of " + label(s, k));
    e.value = value;
    evaluateAll(s);
}
} // namespace

SFN(void, expr_1set_1int_1value, jint k, jlong value)
    setValue(s, k, true, value, (double)value);
END(void)

SFN(void, expr_1set_1double_1value, jint k, jdouble value)
    setValue(s, k, false, 0, value);
END(void)

SFN(jint, get_1solution_1status)
    checkPausedOrStopped(s);
    return status(s);
END(jint)

SFN(void, clear_1solution)
    checkPausedOrStopped(s);
    clearSolution(s);
END(void)

// Statistics, per phase or in total (phase -1)

namespace {
const Stats& stats(Solver* s, int phase) {
    checkPausedOrStopped(s);
    if (phase == -1) return s->total;
    checkIndex(s, phase, s->phases.size(), "Phase");
    return s->stats[phase];
}
} // namespace

#define STAT(name, type, expression) SFN(type, name, jint phase) const Stats& st = stats(s, phase); return expression; \
    END(type)
STAT(stats_1get_1running_1time, jint, st.runningTime)
STAT(stats_1get_1nb_1iterations, jlong, st.iterations)
STAT(stats_1get_1nb_1moves, jlong, st.moves)
STAT(stats_1get_1nb_1accepted_1moves, jlong, st.accepted)
STAT(stats_1get_1nb_1improving_1moves, jlong, st.improving)
STAT(stats_1get_1nb_1rejected_1moves, jlong, st.rejected)
STAT(stats_1get_1nb_1infeasible_1moves, jlong, st.infeasible)
STAT(stats_1get_1percent_1accepted_1moves, jdouble, percent(st.accepted, st.moves))
STAT(stats_1get_1percent_1improving_1moves, jdouble, percent(st.improving, st.moves))
STAT(stats_1get_1percent_1rejected_1moves, jdouble, percent(st.rejected, st.moves))
STAT(stats_1get_1percent_1infeasible_1moves, jdouble, percent(st.infeasible, st.moves))

SFN(void, stats_1to_1string, jint phase, jobject output)
    append(env, output, statsString(stats(s, phase)));
END(void)

SFN(void, stats_1info, jint phase, jobject output)
    std::string text = (phase == -1 ? std::string("Total") : "Phase " + std::to_string(phase)) + ": "
        + statsString(stats(s, phase));
    for (size_t p = 0; phase == -1 && p < s->phases.size(); p++)
        text += "\n  Phase " + std::to_string(p) + ": " + statsString(s->stats[p]);
    append(env, output, text);
END(void)

// Save and load, in a plain text format of the stand-in's own

namespace {
std::string exact(double v) {
    char buffer[32];
    snprintf(buffer, sizeof buffer, "%.17g", v);
    return buffer;
}
void writeString(std::ostream& out, const std::string& text) { out << text.size() << ' ' << text << '\n'; }
bool readString(std::istream& in, std::string& text) {
    size_t n;
    if (!(in >> n) || n > (1 << 20) || in.get() != ' ') return false;
    text.resize(n);
    return (bool)in.read(&text[0], n);
}
bool readDouble(std::istream& in, double& v) {
    std::string token;
    char* end;
    if (!(in >> token)) return false;
    v = strtod(token.c_str(), &end);
    return *end == 0;
}

// Reads what save_environment writes into r; false when the file is not in that format.
bool readEnvironment(std::istream& in, Solver& r, bool& closed) {
    std::string magic;
    size_t n, count;
    if (!(in >> magic >> closed >> n) || magic != "ixtedex-environment-1") return false;
    auto valid = [&](int i) { return i >= 0 && (size_t)i < n; };
    for (size_t i = 0; i < n; i++) {
        Expr e{0};
        int o;
        if (!(in >> e.op >> e.isDouble >> e.intValue) || e.op < 0 || e.op > Piecewise || !readDouble(in, e.value)
                || !(in >> count)) return false;
        for (size_t k = 0; k < count; k++) {
            if (!(in >> o) || !valid(o)) return false;
            e.operands.push_back(o);
        }
        if (!readString(in, e.name)) return false;
        r.exprs.push_back(e);
    }
    if (!(in >> count)) return false;
    for (size_t k = 0, c; k < count; k++) {
        if (!(in >> c) || !valid(c)) return false;
        r.constraints.push_back(c);
    }
    if (!(in >> count)) return false;
    for (size_t k = 0, o, direction; k < count; k++) {
        double bound;
        if (!(in >> o >> direction) || !valid(o) || direction > 1 || !readDouble(in, bound)) return false;
        r.objectives.push_back(o);
        r.directions.push_back(direction);
        r.bounds.push_back(bound);
    }
    if (!(in >> r.seed >> r.nbThreads >> r.annealingLevel >> r.verbosity >> r.timeBetweenDisplays)
            || !readString(in, r.logFile) || !(in >> count)) return false;
    for (size_t k = 0; k < count; k++) {
        std::string key;
        if (!readString(in, key) || !(in >> r.advanced[key])) return false;
    }
    if (!(in >> count)) return false;
    for (size_t k = 0; k < count; k++) {
        std::string key;
        if (!readString(in, key) || !readString(in, r.advancedStr[key])) return false;
    }
    if (!(in >> count)) return false;
    for (size_t k = 0; k < count; k++) {
        Phase p;
        if (!(in >> p.timeLimit >> p.iterationLimit >> p.objective >> p.enabled)
                || p.objective >= (int)r.objectives.size()) return false;
        r.phases.push_back(p);
    }
    return true;
}
} // namespace

SFN(void, save_1environment, jobject file)
    std::string name = str(env, file);
    std::ofstream out(name);
    if (!out) FAIL(File, "Cannot open the file '" + name + "' for writing");
    out << "ixtedex-environment-1 " << (s->state != Modeling) << ' ' << s->exprs.size() << '\n';
    for (auto& e : s->exprs) { // with the decisions' current values
        out << e.op << ' ' << e.isDouble << ' ' << e.intValue << ' ' << exact(e.value) << ' ' << e.operands.size();
        for (int o : e.operands) out << ' ' << o;
        out << ' ';
        writeString(out, e.name);
    }
    out << s->constraints.size();
    for (int c : s->constraints) out << ' ' << c;
    out << '\n' << s->objectives.size();
    for (size_t j = 0; j < s->objectives.size(); j++)
        out << ' ' << s->objectives[j] << ' ' << s->directions[j] << ' ' << exact(s->bounds[j]);
    out << '\n' << s->seed << ' ' << s->nbThreads << ' ' << s->annealingLevel << ' ' << s->verbosity << ' '
        << s->timeBetweenDisplays << ' ';
    writeString(out, s->logFile);
    out << s->advanced.size() << '\n';
    for (auto& p : s->advanced) {
        writeString(out, p.first);
        out << p.second << '\n';
    }
    out << s->advancedStr.size() << '\n';
    for (auto& p : s->advancedStr) {
        writeString(out, p.first);
        writeString(out, p.second);
    }
    out << s->phases.size() << '\n';
    for (auto& p : s->phases)
        out << p.timeLimit << ' ' << p.iterationLimit << ' ' << p.objective << ' ' << p.enabled << '\n';
    if (!out.flush()) FAIL(File, "Cannot write the file '" + name + "'");
END(void)

SFN(void, load_1environment, jobject file)
    checkModeling(s);
    if (!s->exprs.empty()) FAIL(Api, "An environment can be loaded only into an empty model");
    std::string name = str(env, file);
    std::ifstream in(name);
    if (!in) FAIL(File, "Cannot open the file '" + name + "'");
    Solver r;
    bool closed;
    if (!readEnvironment(in, r, closed)) FAIL(File, "The file '" + name + "' is not an ixtedex environment");
    s->exprs = r.exprs;
    s->constraints = r.constraints;
    s->objectives = r.objectives;
    s->directions = r.directions;
    s->bounds = r.bounds;
    s->seed = r.seed;
    s->nbThreads = r.nbThreads;
    s->annealingLevel = r.annealingLevel;
    s->verbosity = r.verbosity;
    s->timeBetweenDisplays = r.timeBetweenDisplays;
    s->logFile = r.logFile;
    s->advanced = r.advanced;
    s->advancedStr = r.advancedStr;
    s->phases = r.phases;
    s->stats.assign(r.phases.size(), Stats());
    if (!closed) return;
    checkModel(s);
    evaluateAll(s); // from the decisions' saved values
    s->state = Stopped;
END(void)
