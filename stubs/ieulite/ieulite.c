/* Stand-in for the SDK's native library libIEULiteSDK: the JNI natives of com.zenrolor.ieulite that the app reaches, doing the work on the network with projectors (here the stand-in projector, stubs/projector, whose file describes the text protocol): UDP search datagrams and one TCP control connection per projector. */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define MAX_DEVICES		16
#define MAX_SOURCES		16
#define MAX_TARGETS		64
#define LINE_SIZE		4096
#define SEARCH_MILLIS	800
#define REPLY_SECONDS	5

/* device index of a job: every connected projector, or a handle that names no device */
#define EVERY			-1
#define NONE			-2

/* errorId of notifyComplete */
#define RESULT_SUCCESS	1
#define RESULT_FAILED	0

/* Java side, cached by the init natives: a native thread's FindClass does not see the app's loader */
static JavaVM		*vm;
static jobject		searchObj, pjcObj, itsObj, captureObj;
static jmethodID	midStartSearch, midFindSearch, midFinishSearch;
static jmethodID	midComplete;
static jmethodID	midEndPrepare, midPjIndex, midStatus;
static jmethodID	midWillCapture, midDidCapture;

/* One prepared projector. ITS and PJC handles are its index packed in a byte[]. */
typedef struct
{
	int				used;
	char			ip[64];
	int				fd;				/* control connection, -1 when closed */
	int				closing;		/* closed by us, so its end is no lost connection */
	int				eof;
	int				hasReader;
	pthread_t		reader;
	const char		*state;			/* ItsState name */
	int				firstResume;	/* didDeviceResumed follows the first device info */
	char			reply[LINE_SIZE];
	int				hasReply;
	pthread_cond_t	replied;
	/* as the projector reports it */
	char			name[256];
	int				sourceCount;
	char			sourceNames[MAX_SOURCES][64];
	int				sourceTypes[MAX_SOURCES];
	int				source;
	int				volume, volMin, volMax;
	int				horReso, verReso, horView, verView;
	int				multi;
	char			caps[256];
} Device;

static Device			devices[MAX_DEVICES];
static pthread_mutex_t	lock = PTHREAD_MUTEX_INITIALIZER;

/* settings */
static int	pjcPort = 7142;
static char	password[256];
static char	userName[256];
static int	multiConnection, enabledInterrupt, mutePicture, maxCaptureRate;
static int	imageQuality = 100;
static jobject	bitmap;			/* given to setBitmapLowLevel, read by sendImageLowLevel */
static int	pointerSet;
static int	searchGeneration;	/* a stop ends the searches started before it */

/* Work on the control connections runs on one worker thread, in request order. */
enum { JOB_COMMAND, JOB_IMAGE, JOB_PREPARE, JOB_CONNECT, JOB_INFO, JOB_DISCONNECT, JOB_REMOVE };

typedef struct Job
{
	int				kind;
	int				device;			/* index, EVERY or NONE */
	int				enqueued;		/* a delegate waits for notifyComplete */
	const char		*function;		/* ProjectorFunction name of the result */
	char			line[LINE_SIZE];
	unsigned char	*data;			/* pixels following the line */
	size_t			size;
	int				list[MAX_DEVICES];
	int				count;
	int				sync, done, ok;
	struct Job		*next;
} Job;

static Job				*head, *tail;
static pthread_cond_t	queued = PTHREAD_COND_INITIALIZER;
static pthread_cond_t	finished = PTHREAD_COND_INITIALIZER;

static void check(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env))
	{
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static long long now_millis(void)
{
	struct timespec ts;

	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* The stand-in reaches loopback projectors (127.0.0.0/8) only: nothing leaves the machine. */
static int loopback(const char *ip, struct in_addr *address)
{
	return inet_pton(AF_INET, ip, address) == 1 && (ntohl(address->s_addr) >> 24) == 127;
}

static int send_all(int fd, const void *data, size_t size)
{
	const char *p = data;

	while (size > 0)
	{
		ssize_t n = send(fd, p, size, MSG_NOSIGNAL);
		if (n <= 0)
			return 0;
		p += n;
		size -= n;
	}
	return 1;
}

/* 1 for a line, 0 at the end of the stream */
static int read_line(int fd, char *line, int size)
{
	int n = 0;
	char c;

	for (;;)
	{
		if (recv(fd, &c, 1, 0) != 1)
			return 0;
		if (c == '\n')
			break;
		if (n < size - 1)
			line[n++] = c;
	}
	line[n] = 0;
	return 1;
}

static jbyteArray new_handle(JNIEnv *env, const void *value, int size)
{
	jbyteArray handle = (*env)->NewByteArray(env, size);

	(*env)->SetByteArrayRegion(env, handle, 0, size, value);
	return handle;
}

static int device_of(JNIEnv *env, jbyteArray handle)
{
	int index = NONE;

	if (handle != NULL)
		(*env)->GetByteArrayRegion(env, handle, 0, sizeof index, (jbyte *) &index);
	return (index >= 0 && index < MAX_DEVICES && devices[index].used) ? index : NONE;
}

static int is_connected(Device *d)
{
	return d->used && (!strcmp(d->state, "ITS_STATE_TRANSFER") || !strcmp(d->state, "ITS_STATE_SUSPENDED"));
}

/* Applies "key=value" fields (tab separated) of a projector's state; the lock is held. */
static void apply_state(Device *d, char *fields)
{
	char *save, *field, *value, *entry;

	for (field = strtok_r(fields, "\t", &save); field != NULL; field = strtok_r(NULL, "\t", &save))
	{
		if ((value = strchr(field, '=')) == NULL)
			continue;
		*value++ = 0;
		if (!strcmp(field, "name"))
			snprintf(d->name, sizeof d->name, "%s", value);
		else if (!strcmp(field, "sources"))
		{
			char *save2;
			d->sourceCount = 0;
			for (entry = strtok_r(value, ",", &save2); entry != NULL && d->sourceCount < MAX_SOURCES; entry = strtok_r(NULL, ",", &save2))
			{
				char *type = strrchr(entry, ':');
				if (type != NULL)
					*type++ = 0;
				snprintf(d->sourceNames[d->sourceCount], sizeof d->sourceNames[0], "%s", entry);
				d->sourceTypes[d->sourceCount++] = type != NULL ? atoi(type) : 0;
			}
		}
		else if (!strcmp(field, "source"))
			d->source = atoi(value);
		else if (!strcmp(field, "volume"))
			d->volume = atoi(value);
		else if (!strcmp(field, "volmin"))
			d->volMin = atoi(value);
		else if (!strcmp(field, "volmax"))
			d->volMax = atoi(value);
		else if (!strcmp(field, "reso"))
			sscanf(value, "%dx%d", &d->horReso, &d->verReso);
		else if (!strcmp(field, "view"))
			sscanf(value, "%dx%d", &d->horView, &d->verView);
		else if (!strcmp(field, "multi"))
			d->multi = atoi(value);
		else if (!strcmp(field, "caps"))
			snprintf(d->caps, sizeof d->caps, "%s", value);
	}
}

/* "OK|ERR <tab> ret <tab> state": applies the state, gives 1 for OK; the lock is held */
static int apply_answer(Device *d, const char *answer, int *ret)
{
	char copy[LINE_SIZE];
	char *rest;

	snprintf(copy, sizeof copy, "%s", answer);
	if ((rest = strchr(copy, '\t')) != NULL)
	{
		*ret = atoi(rest + 1);
		if ((rest = strchr(rest + 1, '\t')) != NULL)
			apply_state(d, rest + 1);
	}
	return strncmp(answer, "OK\t", 3) == 0;
}

/* ---------------------------------------------------------------- calls into Java */

static void notify_index(JNIEnv *env, const char *event, int index)
{
	jstring name = (*env)->NewStringUTF(env, event);

	(*env)->CallBooleanMethod(env, itsObj, midPjIndex, name, index);
	check(env);
	(*env)->DeleteLocalRef(env, name);
}

static void notify_status(JNIEnv *env, const char *event, jboolean status)
{
	jstring name = (*env)->NewStringUTF(env, event);

	(*env)->CallBooleanMethod(env, itsObj, midStatus, name, status);
	check(env);
	(*env)->DeleteLocalRef(env, name);
}

static void notify_prepared(JNIEnv *env, const char *status)
{
	jstring name = (*env)->NewStringUTF(env, status);

	(*env)->CallBooleanMethod(env, itsObj, midEndPrepare, name);
	check(env);
	(*env)->DeleteLocalRef(env, name);
}

/* The result handle holds the projector's answer, freed by deleteResultLowLevel. */
static void complete(JNIEnv *env, const char *function, int ok, int ret, const char *answer)
{
	char *copy = strdup(answer);
	jbyteArray result = new_handle(env, &copy, sizeof copy);
	jstring name = (*env)->NewStringUTF(env, function);

	(*env)->CallVoidMethod(env, pjcObj, midComplete, result, name, ok ? RESULT_SUCCESS : RESULT_FAILED, ret);
	check(env);
	(*env)->DeleteLocalRef(env, name);
	(*env)->DeleteLocalRef(env, result);
}

/* ---------------------------------------------------------------- control connections */

/* Sends one request to device i and waits for its answer (copied to answer); 1 for OK. */
static int exchange(int i, const char *line, const unsigned char *data, size_t size, int *ret, char *answer)
{
	Device *d = &devices[i];
	struct timespec until;
	int fd, ok = 0;

	*ret = 0;
	answer[0] = 0;
	pthread_mutex_lock(&lock);
	fd = d->fd;
	d->hasReply = 0;
	pthread_mutex_unlock(&lock);
	if (fd < 0 || !send_all(fd, line, strlen(line)) || !send_all(fd, "\n", 1) || (size > 0 && !send_all(fd, data, size)))
		return 0;
	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_sec += REPLY_SECONDS;
	pthread_mutex_lock(&lock);
	while (!d->hasReply && !d->eof)
		if (pthread_cond_timedwait(&d->replied, &lock, &until) == ETIMEDOUT)
			break;
	if (d->hasReply)
	{
		snprintf(answer, LINE_SIZE, "%s", d->reply);
		ok = apply_answer(d, d->reply, ret);
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

static const struct { const char *word, *event, *state; } events[] =
{
	{ "poweroff",	"didDevicesPowerOff",	"ITS_STATE_DISABLED" },
	{ "interrupt",	"didInterrupted",		"ITS_STATE_SUSPENDED" },
	{ "view",		"didViewChanged",		NULL },
	{ "caps",		"didCapsChanged",		NULL },
};

/* "word <tab> state" raised by projector i */
static void projector_event(JNIEnv *env, int i, char *text)
{
	char *state = strchr(text, '\t');
	unsigned int e;

	if (state != NULL)
		*state++ = 0;
	for (e = 0; e < sizeof events / sizeof events[0]; e++)
	{
		if (strcmp(text, events[e].word))
			continue;
		pthread_mutex_lock(&lock);
		if (state != NULL)
			apply_state(&devices[i], state);
		if (events[e].state != NULL)
			devices[i].state = events[e].state;
		pthread_mutex_unlock(&lock);
		if (!strcmp(events[e].event, "didInterrupted"))
			notify_status(env, events[e].event, JNI_TRUE);
		else
			notify_index(env, events[e].event, i);
	}
}

/* Reads answers and events of projector i until its connection ends; as a daemon, an open connection does not hold the JVM at its exit. */
static void *reader_main(void *arg)
{
	int i = (int) (intptr_t) arg, j, fd, lost, connected = 0;
	Device *d = &devices[i];
	char line[LINE_SIZE];
	JNIEnv *env;

	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	pthread_mutex_lock(&lock);
	fd = d->fd;
	pthread_mutex_unlock(&lock);
	while (read_line(fd, line, sizeof line))
	{
		if (!strncmp(line, "EVENT\t", 6))
			projector_event(env, i, line + 6);
		else
		{
			pthread_mutex_lock(&lock);
			snprintf(d->reply, sizeof d->reply, "%s", line);
			d->hasReply = 1;
			pthread_cond_broadcast(&d->replied);
			pthread_mutex_unlock(&lock);
		}
	}
	pthread_mutex_lock(&lock);
	d->eof = 1;
	pthread_cond_broadcast(&d->replied);
	lost = !d->closing && is_connected(d);
	if (lost)
		d->state = "ITS_STATE_DISCONNECTED";
	for (j = 0; j < MAX_DEVICES; j++)
		connected += is_connected(&devices[j]);
	pthread_mutex_unlock(&lock);
	if (lost)
		notify_index(env, connected == 0 ? "didLostAllDevices" : "didDeviceDisconnected", i);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* Opens the control connection with the connecting password; gives a PrepareStatus name. */
static const char *prepare_device(int i)
{
	Device *d = &devices[i];
	struct sockaddr_in to;
	struct timeval wait = { REPLY_SECONDS, 0 };
	char line[LINE_SIZE];
	int fd = socket(AF_INET, SOCK_STREAM, 0), local, ret;

	memset(&to, 0, sizeof to);
	to.sin_family = AF_INET;
	to.sin_port = htons(pjcPort);
	pthread_mutex_lock(&lock);
	local = loopback(d->ip, &to.sin_addr);
	snprintf(line, sizeof line, "HELLO\t%s\n", password);
	pthread_mutex_unlock(&lock);
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &wait, sizeof wait);
	if (!local || connect(fd, (struct sockaddr *) &to, sizeof to) != 0 || !send_all(fd, line, strlen(line))
		|| !read_line(fd, line, sizeof line) || strncmp(line, "OK\t", 3))
	{
		close(fd);
		pthread_mutex_lock(&lock);
		d->state = "ITS_STATE_DISCONNECTED";
		pthread_mutex_unlock(&lock);
		return !strcmp(line, "PASSWORD") ? "ITS_PREPARE_STATUS_REQUIRE_PASSWORD" : "ITS_PREPARE_STATUS_ERR_CANNOT_CONNECT";
	}
	wait.tv_sec = 0;
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &wait, sizeof wait);
	pthread_mutex_lock(&lock);
	d->fd = fd;
	d->eof = 0;
	d->closing = 0;
	d->state = "ITS_STATE_REDY_RUN";
	apply_answer(d, line, &ret);
	d->hasReader = pthread_create(&d->reader, NULL, reader_main, (void *) (intptr_t) i) == 0;
	pthread_mutex_unlock(&lock);
	return "ITS_PREPARE_STATUS_SUCCESS";
}

static void close_device(int i)
{
	Device *d = &devices[i];
	pthread_t reader;
	int fd, hasReader;

	pthread_mutex_lock(&lock);
	fd = d->fd;
	hasReader = d->hasReader;
	reader = d->reader;
	d->closing = 1;
	d->hasReader = 0;
	pthread_mutex_unlock(&lock);
	if (fd >= 0)
		shutdown(fd, SHUT_RDWR);
	if (hasReader)
		pthread_join(reader, NULL);
	if (fd >= 0)
		close(fd);
	pthread_mutex_lock(&lock);
	d->fd = -1;
	d->state = "ITS_STATE_DISCONNECTED";
	pthread_mutex_unlock(&lock);
}

/* indices of the connected devices */
static int connected_devices(int *list)
{
	int i, count = 0;

	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_DEVICES; i++)
		if (is_connected(&devices[i]))
			list[count++] = i;
	pthread_mutex_unlock(&lock);
	return count;
}

static int run_job(JNIEnv *env, Job *job)
{
	char answer[LINE_SIZE];
	int list[MAX_DEVICES], count, i, ret = 0, ok = 1, prepared = 0, password = 0;
	const char *status;

	switch (job->kind)
	{
	case JOB_COMMAND:
		if (job->device == EVERY)
		{
			count = connected_devices(list);
			for (i = 0; i < count; i++)
				ok &= exchange(list[i], job->line, job->data, job->size, &ret, answer);
		}
		else
			ok = job->device != NONE && exchange(job->device, job->line, job->data, job->size, &ret, answer);
		if (job->function != NULL && job->enqueued)
			complete(env, job->function, ok, ret, answer);
		break;

	case JOB_IMAGE:
		(*env)->CallBooleanMethod(env, captureObj, midWillCapture);
		check(env);
		count = connected_devices(list);
		for (i = 0; i < count; i++)
			ok &= exchange(list[i], job->line, job->data, job->size, &ret, answer);
		(*env)->CallBooleanMethod(env, captureObj, midDidCapture);
		check(env);
		break;

	case JOB_PREPARE:
		for (count = 0, i = 0; i < MAX_DEVICES; i++)
		{
			if (!devices[i].used)
				continue;
			count++;
			status = prepare_device(i);
			prepared += !strcmp(status, "ITS_PREPARE_STATUS_SUCCESS");
			password += !strcmp(status, "ITS_PREPARE_STATUS_REQUIRE_PASSWORD");
		}
		status = (count > 0 && prepared == count) ? "ITS_PREPARE_STATUS_SUCCESS"
			: password > 0 ? "ITS_PREPARE_STATUS_REQUIRE_PASSWORD"
			: prepared > 0 ? "ITS_PREPARE_STATUS_ALT_SOME_FAILED" : "ITS_PREPARE_STATUS_ERR_CANNOT_CONNECT";
		ok = prepared == count;
		notify_prepared(env, status);
		break;

	case JOB_CONNECT:
		for (i = 0; i < MAX_DEVICES; i++)
		{
			if (!devices[i].used || strcmp(devices[i].state, "ITS_STATE_REDY_RUN"))
				continue;
			pthread_mutex_lock(&lock);
			snprintf(job->line, sizeof job->line, "START\tuser=%s\tmulti=%d\tinterrupt=%d\tpicture_mute=%d\tquality=%d\trate=%d",
				userName, multiConnection, enabledInterrupt, mutePicture, imageQuality, maxCaptureRate);
			pthread_mutex_unlock(&lock);
			if (!exchange(i, job->line, NULL, 0, &ret, answer))
				continue;
			pthread_mutex_lock(&lock);
			devices[i].state = "ITS_STATE_TRANSFER";
			devices[i].firstResume = 1;
			pthread_mutex_unlock(&lock);
			notify_index(env, "didDeviceResumed1st", i);
		}
		break;

	case JOB_INFO:
		for (i = 0; i < job->count; i++)
			ok &= exchange(job->list[i], job->line, NULL, 0, &ret, answer);
		if (job->enqueued)
			complete(env, "PJC_FNC_GET_ALL_INFO_MULTI", ok, job->count, answer);
		for (i = 0; i < job->count; i++)
		{
			pthread_mutex_lock(&lock);
			prepared = devices[job->list[i]].firstResume && is_connected(&devices[job->list[i]]);
			devices[job->list[i]].firstResume = 0;
			pthread_mutex_unlock(&lock);
			if (prepared)
				notify_index(env, "didDeviceResumed", job->list[i]);
		}
		break;

	case JOB_DISCONNECT:
		count = connected_devices(list);
		for (i = 0; i < count; i++)
		{
			exchange(list[i], "STOP", NULL, 0, &ret, answer);
			close_device(list[i]);
		}
		break;

	case JOB_REMOVE:
		for (i = 0; i < MAX_DEVICES; i++)
		{
			if (!devices[i].used)
				continue;
			close_device(i);
			pthread_mutex_lock(&lock);
			devices[i].used = 0;
			pthread_mutex_unlock(&lock);
		}
		break;
	}
	return ok;
}

static void *worker_main(void *arg)
{
	JNIEnv *env;
	Job *job;

	(void) arg;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	for (;;)
	{
		pthread_mutex_lock(&lock);
		while (head == NULL)
			pthread_cond_wait(&queued, &lock);
		job = head;
		head = job->next;
		if (head == NULL)
			tail = NULL;
		pthread_mutex_unlock(&lock);

		job->ok = run_job(env, job);
		free(job->data);
		pthread_mutex_lock(&lock);
		if (job->sync)
		{
			job->done = 1;
			pthread_cond_broadcast(&finished);
		}
		else
			free(job);
		pthread_mutex_unlock(&lock);
	}
	return NULL;
}

static Job *new_job(int kind, int device)
{
	Job *job = calloc(1, sizeof *job);

	job->kind = kind;
	job->device = device;
	return job;
}

/* Queues the job; a sync job is waited for and gives its result. */
static int submit(Job *job, int sync)
{
	int ok = 1;

	job->sync = sync;
	pthread_mutex_lock(&lock);
	if (tail != NULL)
		tail->next = job;
	else
		head = job;
	tail = job;
	pthread_cond_signal(&queued);
	if (sync)
	{
		while (!job->done)
			pthread_cond_wait(&finished, &lock);
		ok = job->ok;
		free(job);
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

/* Queues a request to one projector (or every connected one); its result goes back by notifyComplete when a delegate waits. */
static jboolean command(int device, jboolean enqueued, const char *function, const char *line)
{
	Job *job = new_job(JOB_COMMAND, device);

	job->enqueued = enqueued;
	job->function = function;
	snprintf(job->line, sizeof job->line, "%s", line);
	submit(job, 0);
	return device != NONE;
}

static int count_connected(void)
{
	int list[MAX_DEVICES];

	return connected_devices(list);
}

/* Bitmap pixels read on the calling Java thread, as ARGB bytes high byte first; NULL for a recycled bitmap */
static unsigned char *read_pixels(JNIEnv *env, jobject image, int *width, int *height)
{
	jclass cls = (*env)->GetObjectClass(env, image);
	int w, h, i;
	jintArray pixels;
	unsigned char *data;
	jint *p;

	if ((*env)->CallBooleanMethod(env, image, (*env)->GetMethodID(env, cls, "isRecycled", "()Z")))
		return NULL;
	w = (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	h = (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	pixels = (*env)->NewIntArray(env, w * h);
	(*env)->CallVoidMethod(env, image, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"), pixels, 0, w, 0, 0, w, h);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	data = malloc((size_t) w * h * 4);
	p = (*env)->GetIntArrayElements(env, pixels, NULL);
	for (i = 0; i < w * h; i++)
	{
		uint32_t v = (uint32_t) p[i];
		data[4 * i] = v >> 24;
		data[4 * i + 1] = v >> 16;
		data[4 * i + 2] = v >> 8;
		data[4 * i + 3] = v;
	}
	(*env)->ReleaseIntArrayElements(env, pixels, p, JNI_ABORT);
	(*env)->DeleteLocalRef(env, pixels);
	(*env)->DeleteLocalRef(env, cls);
	*width = w;
	*height = h;
	return data;
}

/* ---------------------------------------------------------------- search */

typedef struct
{
	int					generation;
	int					count;
	struct sockaddr_in	to[MAX_TARGETS];
} Search;

static void add_target(Search *search, const char *ip, int port)
{
	struct sockaddr_in *to = &search->to[search->count];

	memset(to, 0, sizeof *to);
	to->sin_family = AF_INET;
	to->sin_port = htons(port);
	if (search->count < MAX_TARGETS && loopback(ip, &to->sin_addr))
		search->count++;
}

/* "FOUND name address mask mac width height status statusKey", reported from the answer's source address */
static void found(JNIEnv *env, char *answer, struct sockaddr_in *from)
{
	char *f[9], *p = answer, address[64];
	int n = 0;
	jstring name, ip, mask, mac, status;

	while (n < 9 && p != NULL)
		f[n++] = strsep(&p, "\t\n");
	if (n < 9 || strcmp(f[0], "FOUND"))
		return;
	inet_ntop(AF_INET, &from->sin_addr, address, sizeof address);
	name = (*env)->NewStringUTF(env, f[1]);
	ip = (*env)->NewStringUTF(env, address);
	mask = (*env)->NewStringUTF(env, f[3]);
	mac = (*env)->NewStringUTF(env, f[4]);
	status = (*env)->NewStringUTF(env, f[8]);
	(*env)->CallVoidMethod(env, searchObj, midFindSearch, name, ip, mask, mac, atoi(f[5]), atoi(f[6]), atoi(f[7]), status);
	check(env);
	(*env)->DeleteLocalRef(env, name);
	(*env)->DeleteLocalRef(env, ip);
	(*env)->DeleteLocalRef(env, mask);
	(*env)->DeleteLocalRef(env, mac);
	(*env)->DeleteLocalRef(env, status);
}

static void *search_main(void *arg)
{
	Search *search = arg;
	JNIEnv *env;
	char answer[LINE_SIZE];
	int fd = socket(AF_INET, SOCK_DGRAM, 0), on = 1, i;
	long long until = now_millis() + SEARCH_MILLIS;

	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	(*env)->CallVoidMethod(env, searchObj, midStartSearch);
	check(env);
	setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
	for (i = 0; i < search->count; i++)
		sendto(fd, "SEARCH\n", 7, 0, (struct sockaddr *) &search->to[i], sizeof search->to[i]);
	while (__atomic_load_n(&searchGeneration, __ATOMIC_SEQ_CST) == search->generation && now_millis() < until)
	{
		struct pollfd p = { fd, POLLIN, 0 };
		struct sockaddr_in from;
		socklen_t size = sizeof from;
		ssize_t n;

		if (poll(&p, 1, 50) <= 0)
			continue;
		n = recvfrom(fd, answer, sizeof answer - 1, 0, (struct sockaddr *) &from, &size);
		if (n <= 0)
			continue;
		answer[n] = 0;
		found(env, answer, &from);
	}
	close(fd);
	(*env)->CallVoidMethod(env, searchObj, midFinishSearch);
	check(env);
	(*vm)->DetachCurrentThread(vm);
	free(search);
	return NULL;
}

static jboolean start_search(Search *search)
{
	pthread_t thread;

	search->generation = __atomic_load_n(&searchGeneration, __ATOMIC_SEQ_CST);
	if (pthread_create(&thread, NULL, search_main, search) != 0)
	{
		free(search);
		return JNI_FALSE;
	}
	pthread_detach(thread);
	return JNI_TRUE;
}

/* the broadcast address of the interface holding the local address; 0 when none holds it */
static int broadcast_of(const char *local, char *broadcast)
{
	struct ifaddrs *list, *p;
	struct in_addr address, result;
	int held = 0;

	if (inet_pton(AF_INET, local, &address) != 1 || getifaddrs(&list) != 0)
		return 0;
	for (p = list; p != NULL && !held; p = p->ifa_next)
	{
		if (p->ifa_addr == NULL || p->ifa_addr->sa_family != AF_INET
			|| ((struct sockaddr_in *) p->ifa_addr)->sin_addr.s_addr != address.s_addr)
			continue;
		if ((p->ifa_flags & IFF_BROADCAST) && p->ifa_broadaddr != NULL)
			result = ((struct sockaddr_in *) p->ifa_broadaddr)->sin_addr;
		else
			result.s_addr = address.s_addr | ~((struct sockaddr_in *) p->ifa_netmask)->sin_addr.s_addr;
		inet_ntop(AF_INET, &result, broadcast, 64);
		held = 1;
	}
	freeifaddrs(list);
	return held;
}

/* ---------------------------------------------------------------- IEULiteSDK */

JNIEXPORT void JNICALL Java_com_zenrolor_ieulite_IEULiteSDK_init(JNIEnv *env, jobject self)
{
	(*env)->GetJavaVM(env, &vm);
}

/* ---------------------------------------------------------------- IEU_Preferences */

JNIEXPORT void JNICALL Java_com_zenrolor_ieulite_IEU_1Preferences_init(JNIEnv *env, jobject self)
{
	/* the stand-in keeps every setting in Java preferences or in the ITS and PJC natives, so it
	   has no preference state of its own to set up */
	(void) env;
	(void) self;
}

/* ---------------------------------------------------------------- IEU_SearchDev */

JNIEXPORT void JNICALL Java_com_zenrolor_ieulite_IEU_1SearchDev_init(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);

	searchObj = (*env)->NewGlobalRef(env, self);
	midStartSearch = (*env)->GetMethodID(env, cls, "notifyStartSearchDevices", "()V");
	midFindSearch = (*env)->GetMethodID(env, cls, "notifyFindSearchDevices",
		"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIILjava/lang/String;)V");
	midFinishSearch = (*env)->GetMethodID(env, cls, "notifyFinishSearcheDevices", "()V");
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1SearchDev_startSearchByBroadcastLowLevel(JNIEnv *env, jobject self, jstring nic, jint port)
{
	const char *local = (*env)->GetStringUTFChars(env, nic, NULL);
	char broadcast[64];
	int held = broadcast_of(local, broadcast);
	Search *search;

	(*env)->ReleaseStringUTFChars(env, nic, local);
	if (!held)
		return JNI_FALSE;
	search = calloc(1, sizeof *search);
	add_target(search, broadcast, port);
	return start_search(search);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1SearchDev_startSearchByUnicastLowLevel(JNIEnv *env, jobject self, jstring nic, jstring dst, jint port)
{
	const char *ip = (*env)->GetStringUTFChars(env, dst, NULL);
	Search *search = calloc(1, sizeof *search);

	add_target(search, ip, port);
	(*env)->ReleaseStringUTFChars(env, dst, ip);
	return start_search(search);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1SearchDev_startSearchBySelectedDevicesLowLevel(JNIEnv *env, jobject self, jstring nic, jobjectArray selected, jint port)
{
	Search *search = calloc(1, sizeof *search);
	int i, count = (*env)->GetArrayLength(env, selected);

	for (i = 0; i < count; i++)
	{
		jstring address = (*env)->GetObjectArrayElement(env, selected, i);
		const char *ip = (*env)->GetStringUTFChars(env, address, NULL);
		add_target(search, ip, port);
		(*env)->ReleaseStringUTFChars(env, address, ip);
		(*env)->DeleteLocalRef(env, address);
	}
	return start_search(search);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1SearchDev_stopSearchDeviceLowLevel(JNIEnv *env, jobject self)
{
	__atomic_add_fetch(&searchGeneration, 1, __ATOMIC_SEQ_CST);
	return JNI_TRUE;
}

/* the status a search answer reports: 0 available, 1 in use, 2 standby */
JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1SearchDev_isAvailableLowLevel(JNIEnv *env, jobject self, jint state)
{
	return state == 0;
}

/* ---------------------------------------------------------------- IEU_PJC */

JNIEXPORT void JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_init(JNIEnv *env, jobject self, jint port)
{
	jclass cls = (*env)->GetObjectClass(env, self);

	pjcObj = (*env)->NewGlobalRef(env, self);
	midComplete = (*env)->GetMethodID(env, cls, "notifyComplete", "([BLjava/lang/String;II)V");
	pjcPort = port;
}

JNIEXPORT void JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_deleteResultLowLevel(JNIEnv *env, jobject self, jbyteArray result)
{
	char *answer = NULL;

	if (result != NULL)
		(*env)->GetByteArrayRegion(env, result, 0, sizeof answer, (jbyte *) &answer);
	free(answer);
}

#define PJC_SEND(method, function, ...) \
JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_send_1##method##LowLevel(JNIEnv *env, jobject self, jboolean enqueued, jbyteArray handle) \
{ \
	return command(device_of(env, handle), enqueued, function, __VA_ARGS__); \
}

PJC_SEND(FreezePicture,	"PJC_FNC_FREEZE_PICTURE",	"FREEZE\t1")
PJC_SEND(ResumePicture,	"PJC_FNC_RESUME_PICTURE",	"RESUME_PICTURE")
PJC_SEND(MutePicture,	"PJC_FNC_MUTE_PICTURE",		"PICTURE_MUTE\t1")
PJC_SEND(PowerOn,		"PJC_FNC_POWER_ON",			"POWER\t1")
PJC_SEND(PowerOff,		"PJC_FNC_POWER_OFF",		"POWER\t0")
PJC_SEND(MuteSound,		"PJC_FNC_MUTE_SOUND",		"SOUND_MUTE\t1")
PJC_SEND(ResumeSound,	"PJC_FNC_RESUME_SOUND",		"SOUND_MUTE\t0")
PJC_SEND(IncVolume,		"PJC_FNC_INC_VOLUME",		"VOLUME_INC")
PJC_SEND(DecVolume,		"PJC_FNC_DEC_VOLUME",		"VOLUME_DEC")
PJC_SEND(GetVolume,		"PJC_FNC_GET_VOLUME",		"INFO")
PJC_SEND(GetResolution,	"PJC_FNC_GET_PANEL_SIZE",	"INFO")
PJC_SEND(GetBasicInfo,	"PJC_FNC_GET_BASIC_INFO",	"INFO")

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_send_1GetDeviceInfoLowLevel(JNIEnv *env, jobject self, jboolean enqueued, jbyteArray handle, jstring lang)
{
	const char *language = (*env)->GetStringUTFChars(env, lang, NULL);
	char line[LINE_SIZE];

	snprintf(line, sizeof line, "INFO\t%s", language);
	(*env)->ReleaseStringUTFChars(env, lang, language);
	return command(device_of(env, handle), enqueued, "PJC_FNC_GET_ALL_INFO", line);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_send_1SetVolumeLowLevel(JNIEnv *env, jobject self, jboolean enqueued, jbyteArray handle, jint volume)
{
	char line[64];

	snprintf(line, sizeof line, "VOLUME\t%d", volume);
	return command(device_of(env, handle), enqueued, "PJC_FNC_SET_VOLUME", line);
}

/* the controller passes the source type (sourceTypeAtIndex) */
JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_send_1SelectSourceLowLevel(JNIEnv *env, jobject self, jboolean enqueued, jbyteArray handle, jint type)
{
	char line[64];

	snprintf(line, sizeof line, "SOURCE\t%d", type);
	return command(device_of(env, handle), enqueued, "PJC_FNC_CHG_SRC", line);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_send_1PowerOffSyncLowLevel(JNIEnv *env, jobject self, jbyteArray handle)
{
	Job *job = new_job(JOB_COMMAND, device_of(env, handle));

	snprintf(job->line, sizeof job->line, "POWER\t0");
	return submit(job, 1);
}

JNIEXPORT jobject JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_send_1GetResolutionSyncLowLevel(JNIEnv *env, jobject self, jbyteArray handle)
{
	int i = device_of(env, handle), hor = 0, ver = 0;
	Job *job = new_job(JOB_COMMAND, i);
	jclass cls = (*env)->FindClass(env, "com/zenrolor/ieulite/IEU_Resolution");

	snprintf(job->line, sizeof job->line, "INFO");
	if (submit(job, 1))
	{
		pthread_mutex_lock(&lock);
		hor = devices[i].horReso;
		ver = devices[i].verReso;
		pthread_mutex_unlock(&lock);
	}
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(II)V"), hor, ver);
}

/* one result for the whole batch; the first device info after connecting resumes the devices */
JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_send_1GetDevicesInfoLowLevel(JNIEnv *env, jobject self, jboolean enqueued, jobject handles, jstring lang)
{
	jclass cls = (*env)->GetObjectClass(env, handles);
	jmethodID get = (*env)->GetMethodID(env, cls, "get", "(I)Ljava/lang/Object;");
	int i, count = (*env)->CallIntMethod(env, handles, (*env)->GetMethodID(env, cls, "size", "()I"));
	const char *language = (*env)->GetStringUTFChars(env, lang, NULL);
	Job *job = new_job(JOB_INFO, NONE);

	for (i = 0; i < count && job->count < MAX_DEVICES; i++)
	{
		jbyteArray handle = (*env)->CallObjectMethod(env, handles, get, i);
		int device = device_of(env, handle);
		if (device != NONE)
			job->list[job->count++] = device;
		(*env)->DeleteLocalRef(env, handle);
	}
	snprintf(job->line, sizeof job->line, "INFO\t%s", language);
	(*env)->ReleaseStringUTFChars(env, lang, language);
	job->enqueued = enqueued;
	submit(job, 0);
	return JNI_TRUE;
}

#define WITH_DEVICE(type, fallback, expression) \
{ \
	int i = device_of(env, handle); \
	type value = fallback; \
	pthread_mutex_lock(&lock); \
	if (i != NONE) \
	{ \
		Device *d = &devices[i]; \
		value = expression; \
	} \
	pthread_mutex_unlock(&lock); \
	return value; \
}

#define PJC_INT(method, expression) \
JNIEXPORT jint JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_##method##LowLevel(JNIEnv *env, jobject self, jbyteArray handle) \
WITH_DEVICE(jint, 0, expression)

PJC_INT(volume,					d->volume)
PJC_INT(minimumVolume,			d->volMin)
PJC_INT(maximumVolume,			d->volMax)
PJC_INT(countOfSources,			d->sourceCount)
PJC_INT(indexOfSelectedSource,	d->source)
PJC_INT(selectedSourceType,		d->source < d->sourceCount ? d->sourceTypes[d->source] : 0)

JNIEXPORT jint JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_sourceTypeAtIndexLowLevel(JNIEnv *env, jobject self, jbyteArray handle, jint index)
WITH_DEVICE(jint, 0, (index >= 0 && index < d->sourceCount) ? d->sourceTypes[index] : 0)

static jstring new_string(JNIEnv *env, const char *text)
{
	return text != NULL ? (*env)->NewStringUTF(env, text) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_deviceNameLowLevel(JNIEnv *env, jobject self, jbyteArray handle)
{
	char name[256] = "";
	int i = device_of(env, handle);

	pthread_mutex_lock(&lock);
	if (i != NONE)
		snprintf(name, sizeof name, "%s", devices[i].name);
	pthread_mutex_unlock(&lock);
	return new_string(env, name);
}

static jstring source_name(JNIEnv *env, jbyteArray handle, int index, int selected)
{
	char name[64];
	int i = device_of(env, handle), has = 0;

	pthread_mutex_lock(&lock);
	if (i != NONE)
	{
		if (selected)
			index = devices[i].source;
		if ((has = index >= 0 && index < devices[i].sourceCount))
			snprintf(name, sizeof name, "%s", devices[i].sourceNames[index]);
	}
	pthread_mutex_unlock(&lock);
	return new_string(env, has ? name : NULL);
}

JNIEXPORT jstring JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_sourceNameAtIndexLowLevel(JNIEnv *env, jobject self, jbyteArray handle, jint index)
{
	return source_name(env, handle, index, 0);
}

JNIEXPORT jstring JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_selectedSourceNameLowLevel(JNIEnv *env, jobject self, jbyteArray handle)
{
	return source_name(env, handle, 0, 1);
}

JNIEXPORT jobjectArray JNICALL Java_com_zenrolor_ieulite_IEU_1PJC_sourcesLowLevel(JNIEnv *env, jobject self, jbyteArray handle)
{
	int i = device_of(env, handle), n, count;
	jobjectArray names;

	if (i == NONE)
		return NULL;
	pthread_mutex_lock(&lock);
	count = devices[i].sourceCount;
	pthread_mutex_unlock(&lock);
	names = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (n = 0; n < count; n++)
	{
		jstring name = source_name(env, handle, n, 0);
		(*env)->SetObjectArrayElement(env, names, n, name);
		(*env)->DeleteLocalRef(env, name);
	}
	return names;
}

/* ---------------------------------------------------------------- IEU_ITS */

JNIEXPORT void JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_init(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	pthread_t worker;
	int i;

	itsObj = (*env)->NewGlobalRef(env, self);
	midEndPrepare = (*env)->GetMethodID(env, cls, "notifyEndPrepareDevices", "(Ljava/lang/String;)Z");
	midPjIndex = (*env)->GetMethodID(env, cls, "notifyAllWithPjIndex", "(Ljava/lang/String;I)Z");
	midStatus = (*env)->GetMethodID(env, cls, "notifyAllWithStatus", "(Ljava/lang/String;Z)Z");
	for (i = 0; i < MAX_DEVICES; i++)
	{
		devices[i].fd = -1;
		devices[i].state = "ITS_STATE_UNKNOWN";
		pthread_cond_init(&devices[i].replied, NULL);
	}
	pthread_create(&worker, NULL, worker_main, NULL);
	pthread_detach(worker);
}

JNIEXPORT jbyteArray JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_addDevice_1IPv4LowLevel(JNIEnv *env, jobject self, jstring address, jint hor, jint ver)
{
	const char *ip = (*env)->GetStringUTFChars(env, address, NULL);
	int i;

	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_DEVICES && devices[i].used; i++)
		;
	if (i < MAX_DEVICES)
	{
		Device *d = &devices[i];
		d->used = 1;
		snprintf(d->ip, sizeof d->ip, "%s", ip);
		d->fd = -1;
		d->state = "ITS_STATE_ZERO";
		d->firstResume = 0;
		d->name[0] = 0;
		d->caps[0] = 0;
		d->sourceCount = d->source = d->volume = d->volMin = d->volMax = d->multi = 0;
		d->horReso = d->horView = hor;
		d->verReso = d->verView = ver;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, address, ip);
	return i < MAX_DEVICES ? new_handle(env, &i, sizeof i) : NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_pjcHandleFromITSLowLowLevel(JNIEnv *env, jobject self, jbyteArray handle)
{
	int i = device_of(env, handle);

	return i != NONE ? new_handle(env, &i, sizeof i) : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_prepareAllDevicesLowLevel(JNIEnv *env, jobject self)
{
	submit(new_job(JOB_PREPARE, EVERY), 0);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_connectToAllProjectorsLowLevel(JNIEnv *env, jobject self)
{
	submit(new_job(JOB_CONNECT, EVERY), 0);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_disconnectAllProjectorsLowLevel(JNIEnv *env, jobject self)
{
	return submit(new_job(JOB_DISCONNECT, EVERY), 1);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_removeAllDevicesLowLevel(JNIEnv *env, jobject self)
{
	return submit(new_job(JOB_REMOVE, EVERY), 1);
}

JNIEXPORT jint JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_countOfConnectedProjectorsLowLevel(JNIEnv *env, jobject self)
{
	return count_connected();
}

/* listed projectors neither powered off nor disconnected */
JNIEXPORT jint JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_countOfEnabledProjectorsLowLevel(JNIEnv *env, jobject self)
{
	int i, count = 0;

	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_DEVICES; i++)
		count += devices[i].used && strcmp(devices[i].state, "ITS_STATE_DISABLED") && strcmp(devices[i].state, "ITS_STATE_DISCONNECTED");
	pthread_mutex_unlock(&lock);
	return count;
}

JNIEXPORT jstring JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_stateLowLevel(JNIEnv *env, jobject self, jbyteArray handle)
{
	const char *state = "ITS_STATE_UNKNOWN";
	int i = device_of(env, handle);

	pthread_mutex_lock(&lock);
	if (i != NONE)
		state = devices[i].state;
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, state);
}

#define ITS_INT(method, expression) \
JNIEXPORT jint JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_##method##LowLevel(JNIEnv *env, jobject self, jbyteArray handle) \
WITH_DEVICE(jint, 0, expression)

ITS_INT(horView, d->horView)
ITS_INT(verView, d->verView)

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_isMultiConnectionLowLevel(JNIEnv *env, jobject self, jbyteArray handle)
WITH_DEVICE(jboolean, JNI_FALSE, d->multi != 0)

/* whether the projector lists the ability in its caps */
static jboolean has_cap(Device *d, const char *cap)
{
	size_t n = strlen(cap);
	const char *p;

	for (p = d->caps; (p = strstr(p, cap)) != NULL; p += n)
		if ((p == d->caps || p[-1] == ',') && (p[n] == ',' || p[n] == 0))
			return JNI_TRUE;
	return JNI_FALSE;
}

#define ITS_CAP(method, cap) \
JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_isAvailableTo##method##LowLevel(JNIEnv *env, jobject self, jbyteArray handle) \
WITH_DEVICE(jboolean, JNI_FALSE, has_cap(d, cap))

ITS_CAP(ChangeEnabledInterrupt,	"interrupt")
ITS_CAP(ChangePresenter,		"presenter")
ITS_CAP(ControlProjector,		"control")
ITS_CAP(Maximize,				"maximize")
ITS_CAP(Minimize,				"minimize")
ITS_CAP(MutePicture,			"mute_picture")
ITS_CAP(Scroll,					"scroll")
ITS_CAP(SendAudio,				"audio")
ITS_CAP(SetPos,					"set_pos")
ITS_CAP(SetViewMode,			"view_mode")

#define ITS_REQUEST(method, line) \
JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_send##method##LowLevel(JNIEnv *env, jobject self, jbyteArray handle) \
{ \
	return command(device_of(env, handle), JNI_FALSE, NULL, line); \
}

ITS_REQUEST(RequestToMaximize,			"MAXIMIZE")
ITS_REQUEST(RequestToChangeMinimize,	"MINIMIZE")
ITS_REQUEST(RequestToChangePresenter,	"PRESENTER")

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_sendEnabledAudioLowLevel(JNIEnv *env, jobject self, jbyteArray handle, jboolean status)
{
	return command(device_of(env, handle), JNI_FALSE, NULL, status ? "AUDIO\t1" : "AUDIO\t0");
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_sendMutePictureLowLevel(JNIEnv *env, jobject self, jbyteArray handle, jboolean status)
{
	return command(device_of(env, handle), JNI_FALSE, NULL, status ? "PICTURE_MUTE\t1" : "PICTURE_MUTE\t0");
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_sendUserNameLowLevel(JNIEnv *env, jobject self, jbyteArray handle, jstring name)
{
	const char *text = (*env)->GetStringUTFChars(env, name, NULL);
	char line[LINE_SIZE];

	snprintf(line, sizeof line, "USER\t%s", text);
	(*env)->ReleaseStringUTFChars(env, name, text);
	return command(device_of(env, handle), JNI_FALSE, NULL, line);
}

/* Settings are kept for the next connection (START) and sent to the connected projectors. */
static jboolean set_number(int *setting, const char *key, int value)
{
	char line[64];

	pthread_mutex_lock(&lock);
	*setting = value;
	pthread_mutex_unlock(&lock);
	snprintf(line, sizeof line, "SET\t%s=%d", key, value);
	return command(EVERY, JNI_FALSE, NULL, line);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_setMaxCaptureRateLowLevel(JNIEnv *env, jobject self, jint rate)
{
	return set_number(&maxCaptureRate, "rate", rate);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_setEnabledInterruptPresentationLowLevel(JNIEnv *env, jobject self, jboolean status)
{
	return set_number(&enabledInterrupt, "interrupt", status);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_setImageQualityLowLevel(JNIEnv *env, jobject self, jint quality)
{
	return set_number(&imageQuality, "quality", quality);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_setMultiConnectionLowLevel(JNIEnv *env, jobject self, jboolean status)
{
	return set_number(&multiConnection, "multi", status);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_setMutePictureLowLevel(JNIEnv *env, jobject self, jboolean status)
{
	return set_number(&mutePicture, "picture_mute", status);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_setUserNameLowLevel(JNIEnv *env, jobject self, jstring name)
{
	const char *text = (*env)->GetStringUTFChars(env, name, NULL);
	char line[LINE_SIZE];

	pthread_mutex_lock(&lock);
	snprintf(userName, sizeof userName, "%s", text);
	pthread_mutex_unlock(&lock);
	snprintf(line, sizeof line, "SET\tuser=%s", text);
	(*env)->ReleaseStringUTFChars(env, name, text);
	return command(EVERY, JNI_FALSE, NULL, line);
}

/* used by the next prepare */
JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_setConnectingPasswordLowLevel(JNIEnv *env, jobject self, jstring text)
{
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);

	pthread_mutex_lock(&lock);
	snprintf(password, sizeof password, "%s", chars);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	return JNI_TRUE;
}

/* reads the bitmap given to setBitmapLowLevel now and sends it to every connected projector */
JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1ITS_sendImageLowLevel(JNIEnv *env, jobject self)
{
	jobject image;
	Job *job;
	int width, height;

	pthread_mutex_lock(&lock);
	image = bitmap != NULL ? (*env)->NewLocalRef(env, bitmap) : NULL;
	pthread_mutex_unlock(&lock);
	if (image == NULL || count_connected() == 0)
		return JNI_FALSE;
	job = new_job(JOB_IMAGE, EVERY);
	if ((job->data = read_pixels(env, image, &width, &height)) == NULL)
	{
		free(job);
		return JNI_FALSE;
	}
	job->size = (size_t) width * height * 4;
	pthread_mutex_lock(&lock);
	snprintf(job->line, sizeof job->line, "IMAGE\t%d\t%d\t%d", width, height, imageQuality);
	pthread_mutex_unlock(&lock);
	(*env)->DeleteLocalRef(env, image);
	submit(job, 0);
	return JNI_TRUE;
}

/* ---------------------------------------------------------------- IEU_Capture */

JNIEXPORT void JNICALL Java_com_zenrolor_ieulite_IEU_1Capture_init(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->GetObjectClass(env, self);

	captureObj = (*env)->NewGlobalRef(env, self);
	midWillCapture = (*env)->GetMethodID(env, cls, "notifyWillCapture", "()Z");
	midDidCapture = (*env)->GetMethodID(env, cls, "notifyDidCapture", "()Z");
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1Capture_setBitmapLowLevel(JNIEnv *env, jobject self, jobject image)
{
	pthread_mutex_lock(&lock);
	if (bitmap != NULL)
		(*env)->DeleteGlobalRef(env, bitmap);
	bitmap = image != NULL ? (*env)->NewGlobalRef(env, image) : NULL;
	pthread_mutex_unlock(&lock);
	return image != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1Capture_setPointerLowLevel(JNIEnv *env, jobject self, jobject pointer, jint spotX, jint spotY)
{
	Job *job;
	int width, height;

	if (pointer == NULL)
		return JNI_FALSE;
	job = new_job(JOB_COMMAND, EVERY);
	if ((job->data = read_pixels(env, pointer, &width, &height)) == NULL)
	{
		free(job);
		return JNI_FALSE;
	}
	job->size = (size_t) width * height * 4;
	snprintf(job->line, sizeof job->line, "POINTER\t%d\t%d\t%d\t%d", width, height, spotX, spotY);
	pthread_mutex_lock(&lock);
	pointerSet = 1;
	pthread_mutex_unlock(&lock);
	submit(job, 0);
	return JNI_TRUE;
}

/* false when no pointer was set */
static jboolean pointer_command(const char *line)
{
	int set;

	pthread_mutex_lock(&lock);
	set = pointerSet;
	pthread_mutex_unlock(&lock);
	return set && command(EVERY, JNI_FALSE, NULL, line);
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1Capture_showPointerLowLevel(JNIEnv *env, jobject self)
{
	return pointer_command("POINTER_SHOW");
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1Capture_hidePointerLowLevel(JNIEnv *env, jobject self)
{
	return pointer_command("POINTER_HIDE");
}

JNIEXPORT jboolean JNICALL Java_com_zenrolor_ieulite_IEU_1Capture_movePointerLowLevel(JNIEnv *env, jobject self, jint x, jint y)
{
	char line[64];

	snprintf(line, sizeof line, "POINTER_MOVE\t%d\t%d", x, y);
	return pointer_command(line);
}
