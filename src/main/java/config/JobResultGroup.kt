package config

import job.JobResult

/** The job results that go together under one key (ResultMapper kind 1), in order. */
class JobResultGroup(val key: String, val results: List<JobResult>)
