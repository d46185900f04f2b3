package resolver

/**
 * What the config parser gives back: Success with the parsed config, or Failure with the reason;
 * and what a download gives back (app.network.state's Success with the body, or UnknownError).
 */
abstract class ContextResolver
