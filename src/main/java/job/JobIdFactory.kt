package job

/**
 * The SDK's factory of job ids, which a test task (BaseTestTask) is built with. The speed tests'
 * run reads none of its members: a job's id is its task's id (BaseTestTask.taskId).
 */
class JobIdFactory
