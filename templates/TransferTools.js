// Read and stored by RxEventGenerator for each .event file; no job runs it.
